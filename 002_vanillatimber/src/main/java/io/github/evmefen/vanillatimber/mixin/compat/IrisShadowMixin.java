package io.github.evmefen.vanillatimber.mixin.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.vanillatimber.client.ClientFalls;
import io.github.evmefen.vanillatimber.client.RenderPass;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Falling trees cast shadows under Iris: drawn again in its shadow pass. MixinPlugin applies this only when
 * Iris's renderEntities has the shape (8 arguments ending in the camera's x, y, z; returns int).
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.shadows.ShadowRenderer", remap = false)
abstract class IrisShadowMixin {
    @Shadow(remap = false) @Final private SubmitNodeStorage submitNodeStorage;

    @Inject(method = "renderEntities", at = @At("RETURN"), remap = false)
    private void timber$shadow(@Coerce Object levelRenderer, @Coerce Object dispatcher, @Coerce Object buffers,
            PoseStack modelView, @Coerce Object frustum, double cameraX, double cameraY, double cameraZ,
            CallbackInfoReturnable<Integer> cir) {
        RenderPass pass = new RenderPass(modelView, new Vec3(cameraX, cameraY, cameraZ), submitNodeStorage);
        pass.shadow = true;
        ClientFalls.submit(pass);
    }
}
