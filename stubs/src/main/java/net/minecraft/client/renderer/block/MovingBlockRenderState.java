// Stand-in for Minecraft's MovingBlockRenderState: one block seen on its own (air elsewhere) with a light engine.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

/**
 * Shows blockState only at blockPos and air elsewhere; tints always use Biome.PLAINS, and
 * brightness needs lightEngine set, since it starts null.
 */
public class MovingBlockRenderState implements BlockAndTintGetter {
    public BlockPos randomSeedPos = BlockPos.ZERO;
    public BlockPos blockPos = BlockPos.ZERO;
    public BlockState blockState = Blocks.AIR.defaultBlockState();
    public LevelLightEngine lightEngine;
    public CardinalLighting cardinalLighting = CardinalLighting.DEFAULT;

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return pos.equals(blockPos) ? blockState : Blocks.AIR.defaultBlockState();
    }

    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return null; }
    @Override public CardinalLighting cardinalLighting() { return cardinalLighting; }
    @Override public LevelLightEngine getLightEngine() { return lightEngine; }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        return resolver.getColor(Biome.PLAINS, pos.getX(), pos.getZ());
    }
}
