/*
 * Turns a finished Fall into replanted saplings. plant reads the REPLANT setting and the tree's
 * root cells, asks choose for one block, and places that same block on each suitable root. choose
 * tries its sources in a fixed order and returns the first hit. Every candidate from any source
 * must pass valid, so a derived id that names a missing or non-sapling block is dropped and the
 * next source is tried.
 */
package io.github.evmefen.vanillatimber.server;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Puts a sapling back on the stump where a felled tree stood.
 *
 * <p>
 * The sapling is taken from the fall's loot first, then derived from the leaf and log ids, with a
 * few fixed cases for mangroves, fungi and mushrooms.
 */
final class Replant {
    /**
     * Block tag that valid accepts alongside the four hard-coded fungus and mushroom blocks.
     */
    private static final TagKey<Block> SAPLINGS = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", "saplings"));

    private Replant() {
    }

    /** Plants the chosen sapling on every loaded root cell that is air or still water and can hold it. */
    static void plant(Fall f) {
        if (!Config.on(Config.Key.REPLANT) || f.tree.roots().isEmpty()) {
            return;
        }
        // Chosen once per fall, so every root cell gets the same block.
        Block sapling = choose(f);
        if (sapling == null) {
            return;
        }
        ServerLevel level = f.level;
        for (BlockPos pos : f.tree.roots()) {
            if (!level.isLoaded(pos)) {
                continue;
            }
            BlockState now = level.getBlockState(pos);
            BlockState st = sapling.defaultBlockState();
            // Air keeps the default state. Water is used only when it is a source block and the
            // sapling has a WATERLOGGED property, and then the sapling is placed waterlogged.
            // Flowing water, or a sapling without that property, skips the cell.
            if (now.isAir()) {
            } else if (now.is(Blocks.WATER) && now.getFluidState().isSource() && st.hasProperty(BlockStateProperties.WATERLOGGED)) {
                st = st.setValue(BlockStateProperties.WATERLOGGED, true);
            } else {
                continue;
            }
            if (!st.canSurvive(level, pos)) {
                continue; // not its dirt: leave the cell exactly as it was
            }
            level.setBlock(pos, st, Block.UPDATE_ALL);
            SoundType type = st.getSoundType();
            // Volume is pulled halfway towards 1 and pitch is lowered, e.g. a volume of 0.5
            // becomes (0.5 + 1) / 2 = 0.75.
            Fx.sound(level, Vec3.atCenterOf(pos), type.getPlaceSound(), (type.getVolume() + 1f) / 2f, type.getPitch() * .8f);
            level.levelEvent(1505, pos, 3);
        }
    }

    static Block choose(Fall f) {
        Tree t = f.tree;
        // Saplings that actually dropped take priority over anything derived from the tree's own
        // blocks.
        Block b = fromLoot(f);
        if (b != null) {
            return b;
        }
        String leaf = id(t.leaf());
        String log = id(t.log());
        if (leaf != null) {
            // Suffix swap, e.g. "minecraft:oak_leaves" becomes "minecraft:oak_sapling".
            b = named(leaf, "_leaves", "_sapling");
            if (b != null) {
                return b;
            }
            // Reached only when the suffix swap gave no valid block.
            if (leaf.equals("minecraft:azalea_leaves")) {
                return valid(Blocks.AZALEA);
            }
            if (leaf.equals("minecraft:flowering_azalea_leaves")) {
                return valid(Blocks.FLOWERING_AZALEA);
            }
        }
        if (log != null) {
            // Suffixes are tried in order, e.g. "minecraft:cherry_log" becomes
            // "minecraft:cherry_sapling". A stem such as "minecraft:crimson_stem" yields
            // "minecraft:crimson_sapling", which valid rejects, so the fixed cases below still
            // handle it.
            for (String suffix : new String[] { "_log", "_wood", "_stem" }) {
                b = named(log, suffix, "_sapling");
                if (b != null) {
                    return b;
                }
            }
        }
        // The log id is checked before the leaf id, so a log match wins if both would map.
        for (String id : new String[] { log, leaf }) {
            if (id == null) {
                continue;
            }
            switch (id) {
                case "minecraft:mangrove_log", "minecraft:mangrove_wood", "minecraft:mangrove_leaves":
                    return valid(Blocks.MANGROVE_PROPAGULE);
                case "minecraft:crimson_stem", "minecraft:crimson_hyphae":
                    return valid(Blocks.CRIMSON_FUNGUS);
                case "minecraft:warped_stem", "minecraft:warped_hyphae":
                    return valid(Blocks.WARPED_FUNGUS);
                case "minecraft:red_mushroom_block":
                    return valid(Blocks.RED_MUSHROOM);
                case "minecraft:brown_mushroom_block":
                    return valid(Blocks.BROWN_MUSHROOM);
                default:
                    break;
            }
        }
        return null;
    }

    /** The sapling the fall's loot holds the most of, or {@code null} if it holds none. */
    private static Block fromLoot(Fall f) {
        Block best = null;
        int most = 0;
        // The comparison is strictly greater, so on equal counts the first entry met in iteration
        // order is kept, and counts of zero or less are never chosen.
        for (var e : f.loot.entrySet()) {
            // Loot keys are item id strings; one that does not parse is skipped.
            Identifier key = Identifier.tryParse(e.getKey());
            Optional<Item> item = key == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(key);
            if (item.isEmpty() || !item.get().getDefaultInstance().is(ItemTags.SAPLINGS) || e.getValue() <= most) {
                continue;
            }
            Block b = valid(Block.byItem(item.get()));
            if (b == null) {
                continue;
            }
            best = b;
            most = e.getValue();
        }
        return best;
    }

    private static String id(BlockState s) {
        return s == null ? null : BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString();
    }

    private static Block named(String id, String from, String to) {
        if (!id.endsWith(from)) {
            return null;
        }
        // Strips the old suffix and appends the new one; tryParse gives null when the result is
        // not a legal id.
        Identifier key = Identifier.tryParse(id.substring(0, id.length() - from.length()) + to);
        return key == null ? null : BuiltInRegistries.BLOCK.getOptional(key).map(Replant::valid).orElse(null);
    }

    /** Keeps the block only if it is a sapling, a fungus or a mushroom. */
    private static Block valid(Block b) {
        // Block.byItem yields AIR for items that have no block, which is rejected here.
        if (b == null || b == Blocks.AIR) {
            return null;
        }
        BlockState s = b.defaultBlockState();
        boolean ok = s.is(SAPLINGS) || b == Blocks.CRIMSON_FUNGUS || b == Blocks.WARPED_FUNGUS
                || b == Blocks.RED_MUSHROOM || b == Blocks.BROWN_MUSHROOM;
        return ok ? b : null;
    }
}
