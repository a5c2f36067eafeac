// Stand-in for Minecraft's BlockColors: the tint sources of the tinted vanilla blocks (tint index 0), by block id.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final Map<Identifier, List<BlockTintSource>> sources = new HashMap<>();

    public BlockColors() {
        BlockTintSource foliage = (s, level, pos) -> level.getBlockTint(pos, BiomeColors.FOLIAGE_COLOR_RESOLVER);
        BlockTintSource grass = (s, level, pos) -> level.getBlockTint(pos, BiomeColors.GRASS_COLOR_RESOLVER);
        register(foliage, "oak_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "mangrove_leaves", "vine");
        register((s, level, pos) -> 0xFF619961, "spruce_leaves");
        register((s, level, pos) -> 0xFF80A755, "birch_leaves");
        register(grass, "grass_block", "short_grass", "tall_grass", "fern", "large_fern");
    }

    private void register(BlockTintSource source, String... blocks) {
        for (String b : blocks) sources.put(Identifier.withDefaultNamespace(b), List.of(source));
    }

    /** The state's tint sources by tint index; empty when it is not tinted. */
    public List<BlockTintSource> getTintSources(BlockState state) {
        return sources.getOrDefault(BuiltInRegistries.BLOCK.getKey(state.getBlock()), List.of());
    }
}
