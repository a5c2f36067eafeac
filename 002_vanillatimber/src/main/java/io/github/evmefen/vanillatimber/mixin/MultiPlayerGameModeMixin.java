package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.client.ChopClient;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** In chop mode a mined log is not predicted away: the server decides whether it breaks. */
@Mixin(MultiPlayerGameMode.class)
abstract class MultiPlayerGameModeMixin {
    @Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
    private void timber$keep(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (ChopClient.keeps(pos)) cir.setReturnValue(false);
    }
}
