/*
 * Decides a particle's light before vanilla computes it. ChopModels.hollowLight is asked with the
 * particle's level and current position. Any non-negative answer becomes the returned light value,
 * while a negative answer lets vanilla's own lookup run.
 */
package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.client.ChopModels;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Particles in a chopped cavity take the cavity's light, not the dark inside of the log. */
@Mixin(Particle.class)
abstract class ParticleMixin {
    /**
     * These shadows read the particle's live fields, so the position is the one at the moment
     * light is asked for.
     */
    @Shadow @Final protected ClientLevel level;
    @Shadow protected double x;
    @Shadow protected double y;
    @Shadow protected double z;

    @Inject(method = "getLightCoords", at = @At("HEAD"), cancellable = true)
    private void timber$hollowLight(float partialTick, CallbackInfoReturnable<Integer> cir) {
        int light = ChopModels.hollowLight(level, x, y, z);
        if (light >= 0) cir.setReturnValue(light);
    }
}
