/*
 * Decides, per player, whether an entity is sent to them. An entity that Displays.ours recognises
 * is withheld from any player for whom Viewers.hidden holds. Every other case falls through to
 * vanilla's check.
 */
package io.github.evmefen.vanillatimber.mixin;

import io.github.evmefen.vanillatimber.server.Displays;
import io.github.evmefen.vanillatimber.server.Viewers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Timber's fall displays are not sent to players who draw the fall themselves. */
@Mixin(Entity.class)
abstract class EntityMixin {
    @Inject(method = "broadcastToPlayer", at = @At("HEAD"), cancellable = true)
    private void timber$hide(ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        // The cast goes through Object because the mixin class is not declared as a subclass of
        // Entity.
        if (Displays.ours((Entity) (Object) this) && Viewers.hidden(player)) cir.setReturnValue(false);
    }
}
