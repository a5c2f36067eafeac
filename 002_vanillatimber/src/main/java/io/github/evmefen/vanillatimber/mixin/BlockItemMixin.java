/*
 * Remembers, through Placed, each log that a player places on the server. Every other placement
 * passes through unchanged.
 */
package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.server.Placed;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Records logs that players place, for the protect setting. */
@Mixin(BlockItem.class)
abstract class BlockItemMixin {
    @Inject(method = "place", at = @At("RETURN"))
    private void timber$placed(BlockPlaceContext context, CallbackInfoReturnable<InteractionResult> cir) {
        // A placement counts only if it consumed the action on a server level by a ServerPlayer.
        // The block now standing at the context's clicked position must also test as a log.
        if (cir.getReturnValue().consumesAction() && context.getLevel() instanceof ServerLevel level
                && context.getPlayer() instanceof ServerPlayer && Placed.isLog(level.getBlockState(context.getClickedPos())))
            Placed.add(level, context.getClickedPos());
    }
}
