/*
 * Adds the client's falling-tree drawing to the level's entity pass. After vanilla has submitted
 * its entities, ClientFalls.submit gets the same pose stack, render state and node collector,
 * bundled into a RenderPass.
 */
package io.github.evmefen.vanillatimber.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.vanillatimber.client.ClientFalls;
import io.github.evmefen.vanillatimber.client.RenderPass;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Falling trees are drawn with the level's entities. */
@Mixin(LevelRenderer.class)
abstract class LevelRendererMixin {
    @Inject(method = "submitEntities", at = @At("TAIL"))
    private void timber$falls(PoseStack poseStack, LevelRenderState state, SubmitNodeCollector output, CallbackInfo ci) {
        // Each call wraps the current call's objects in a new RenderPass, and nothing is kept
        // here.
        ClientFalls.submit(new RenderPass(poseStack, state, output));
    }
}
