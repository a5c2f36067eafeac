// Stand-in for Minecraft's BlockAndTintGetter: blocks, their light (from a light engine) and tints.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

/**
 * Implementations whose light engine is null must override getBrightness, since the default one
 * reads the engine's layer listener; EMPTY does so and returns 0.
 */
public interface BlockAndTintGetter extends BlockAndLightGetter {
    /** Nothing anywhere: air, no light, no tint. */
    BlockAndTintGetter EMPTY = new BlockAndTintGetter() {
        @Override public BlockState getBlockState(BlockPos pos) { return Blocks.AIR.defaultBlockState(); }
        @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
        @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return null; }
        @Override public CardinalLighting cardinalLighting() { return CardinalLighting.DEFAULT; }
        @Override public @Nullable LevelLightEngine getLightEngine() { return null; }
        @Override public int getBlockTint(BlockPos pos, ColorResolver resolver) { return -1; }
        @Override public int getBrightness(LightLayer layer, BlockPos pos) { return 0; }
    };

    CardinalLighting cardinalLighting();

    LevelLightEngine getLightEngine();

    int getBlockTint(BlockPos pos, ColorResolver resolver);

    @Override
    default int getBrightness(LightLayer layer, BlockPos pos) {
        return getLightEngine().getLayerListener(layer).getLightValue(pos);
    }
}
