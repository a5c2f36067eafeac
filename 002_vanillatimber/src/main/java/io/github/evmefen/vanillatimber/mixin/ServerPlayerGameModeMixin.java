/*
 * Lets Chops watch and stop block breaking on the server, per player. Each block action and each
 * mining tick is wrapped, with an In call at its start and an Out call at its return. Chops
 * therefore knows the current player and action while vanilla runs. Within that window, a
 * destroyBlock that Chops.intercept claims returns false and leaves the block standing.
 */
package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.server.Chops;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Chop mode: the block action and the mining tick are bracketed for Chops, which may absorb a break. */
@Mixin(ServerPlayerGameMode.class)
abstract class ServerPlayerGameModeMixin {
    @Shadow protected ServerLevel level;
    @Shadow @Final protected ServerPlayer player;

    @Inject(method = "handleBlockBreakAction", at = @At("HEAD"))
    private void timber$actionIn(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxY, int sequence, CallbackInfo ci) {
        Chops.actionIn(player, level, pos, action);
    }

    /**
     * A RETURN injection runs at every return instruction, so actionOut follows actionIn on each
     * normal exit. An exception thrown in between skips it.
     */
    @Inject(method = "handleBlockBreakAction", at = @At("RETURN"))
    private void timber$actionOut(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxY, int sequence, CallbackInfo ci) {
        Chops.actionOut();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void timber$tickIn(CallbackInfo ci) {
        Chops.tickIn(player);
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void timber$tickOut(CallbackInfo ci) {
        Chops.tickOut();
    }

    /** A chop that does not fell leaves the block standing: nothing is destroyed. */
    @Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
    private void timber$intercept(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Returning false at HEAD reports the break as failed and skips all of vanilla's removal,
        // drops and tool wear for this block.
        if (Chops.intercept(player, level, pos)) cir.setReturnValue(false);
    }
}
