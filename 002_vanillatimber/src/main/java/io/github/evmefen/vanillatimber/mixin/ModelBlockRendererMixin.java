/*
 * Changes which model parts the block-breaking crack overlay is drawn from. When
 * ChopModels.crackPart yields a part for the block state and position, only that part is used, so
 * the cracks follow it. Otherwise the model's own parts are collected as vanilla would collect
 * them.
 */
package io.github.evmefen.vanillatimber.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evmefen.vanillatimber.client.ChopModels;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** The crack overlay of a cut cell follows its cropped faces. */
@Mixin(ModelBlockRenderer.class)
abstract class ModelBlockRendererMixin {
    /**
     * A redirect handler receives the replaced call's receiver and arguments first, then the
     * enclosing method's parameters. That is how state and pos reach this handler.
     */
    @Redirect(method = "renderBreakingTexture", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/block/dispatch/BlockStateModel;collectParts(Lnet/minecraft/util/RandomSource;Ljava/util/List;)V"))
    private void timber$crackPart(BlockStateModel model, RandomSource random, List<BlockStateModelPart> parts,
            BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack, VertexConsumer consumer) {
        BlockStateModelPart cut = ChopModels.crackPart(state, pos);
        // With a cut part, the model's own parts are skipped entirely and random is left undrawn
        // from.
        if (cut != null) parts.add(cut);
        else model.collectParts(random, parts);
    }
}
