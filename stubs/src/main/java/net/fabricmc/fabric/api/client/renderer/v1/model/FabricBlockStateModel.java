// Stand-in for Fabric's FabricBlockStateModel: what Fabric adds to every BlockStateModel (quad emission).
package net.fabricmc.fabric.api.client.renderer.v1.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public interface FabricBlockStateModel {
    /** Emits every part's quads whose cull face the test does not cull; the cull face goes with each quad. */
    default void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state,
                           RandomSource random, Predicate<@Nullable Direction> cullTest) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        ((BlockStateModel) this).collectParts(random, parts);
        Direction[] dirs = Direction.values();
        for (BlockStateModelPart part : parts)
            for (int i = 0; i <= 6; i++) {
                Direction face = i < 6 ? dirs[i] : null;
                if (cullTest.test(face)) continue;
                for (BakedQuad q : part.getQuads(face)) emitter.cullFace(face).fromBakedQuad(q).emit();
            }
    }

    /** A key equal for models that give the same geometry here; null when there is none to share. */
    default @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        return null;
    }

    default Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return ((BlockStateModel) this).particleMaterial();
    }
}
