// Stand-in for Fabric's WrapperBlockStateModel: passes everything to the wrapped model.
package net.fabricmc.fabric.api.client.model.loading.v1.wrapper;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public abstract class WrapperBlockStateModel implements BlockStateModel {
    protected final BlockStateModel wrapped;

    protected WrapperBlockStateModel(BlockStateModel wrapped) { this.wrapped = wrapped; }

    @Override public void collectParts(RandomSource random, List<BlockStateModelPart> output) { wrapped.collectParts(random, output); }
    @Override public Material.Baked particleMaterial() { return wrapped.particleMaterial(); }
    @Override public int materialFlags() { return wrapped.materialFlags(); }

    @Override
    public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state,
                          RandomSource random, Predicate<@Nullable Direction> cullTest) {
        wrapped.emitQuads(emitter, level, pos, state, random, cullTest);
    }

    @Override
    public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        return wrapped.createGeometryKey(level, pos, state, random);
    }

    @Override
    public Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return wrapped.particleMaterial(level, pos, state);
    }
}
