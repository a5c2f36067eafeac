/*
 * Forwards the end of each client tick and each frame to SelfTest, but only while
 * SelfTest.active() holds. Otherwise both hooks do nothing.
 */
package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.selftest.SelfTest;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Drives the self-test, when one runs: each client tick and each frame. */
@Mixin(Minecraft.class)
abstract class MinecraftMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void timber$tick(CallbackInfo ci) {
        if (SelfTest.active()) SelfTest.onClientTick((Minecraft) (Object) this);
    }

    /**
     * runTick runs once per rendered frame, so onFrame fires at the frame rate, not at the fixed
     * game-tick rate.
     */
    @Inject(method = "runTick", at = @At("TAIL"))
    private void timber$frame(boolean renderLevel, CallbackInfo ci) {
        if (SelfTest.active()) SelfTest.onFrame((Minecraft) (Object) this);
    }
}
