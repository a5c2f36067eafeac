package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The loaded {@link TreeType} entries, swapped in whole on a successful reload. */
public final class TreeTypes {
    /** Blocks in this tag are never a trunk. */
    public static final TagKey<Block> NEVER = TagKey.create(
            Registries.BLOCK, Identifier.fromNamespaceAndPath("timber", "never"));

    /**
     * Volatile and replaced whole on reload, so readers see the old list or the new one, never a
     * mix.
     */
    private static volatile List<TreeType> data = List.of();

    private TreeTypes() {
    }

    public static final Identifier ID = Identifier.fromNamespaceAndPath("vanilla_timber", "tree_types");

    public static PreparableReloadListener listener() {
        return new Listener();
    }

    /** The tree type for a trunk block, or {@code null} when it is none. */
    public static TreeType forTrunk(BlockState s) {
        // NEVER wins over every loaded type and over the fallback.
        if (s.is(TreeTypes.NEVER)) return null;
        // The first match in sorted-id order decides which type a trunk belongs to.
        for (TreeType t : data) {
            if (s.is(t.trunk())) return t;
        }
        // Any other known log falls back to the overworld type.
        return s.is(TreeType.OVERWORLD.trunk()) || s.is(TreeScan.LOGS) ? TreeType.OVERWORLD : null;
    }

    private static final class Listener extends SimpleJsonResourceReloadListener<TreeType> {
        Listener() {
            super(TreeType.CODEC, FileToIdConverter.json("timber/tree_type"));
        }

        @Override
        protected void apply(Map<Identifier, TreeType> types, ResourceManager manager, ProfilerFiller profiler) {
            List<Identifier> ids = new ArrayList<>(types.keySet());
            ids.sort(null); // deterministic: on trunk collisions the lowest id decides
            List<TreeType> out = new ArrayList<>();
            for (Identifier id : ids) out.add(types.get(id));
            // An immutable copy is published in one write.
            data = List.copyOf(out);
            Timber.LOG.info("tree types: {}", ids);
        }
    }
}
