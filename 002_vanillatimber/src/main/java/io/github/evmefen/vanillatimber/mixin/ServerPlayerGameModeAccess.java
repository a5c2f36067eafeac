/*
 * Reads six private fields of a player's server mining state: the tick counters, where and whether
 * a block is being destroyed, and the pending delayed-break position and its start tick.
 */
package io.github.evmefen.vanillatimber.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The survival mining state vanilla keeps private. */
@Mixin(ServerPlayerGameMode.class)
public interface ServerPlayerGameModeAccess {
    @Accessor("gameTicks")
    int timber$gameTicks();

    @Accessor("destroyProgressStart")
    int timber$destroyProgressStart();

    @Accessor("delayedDestroyPos")
    BlockPos timber$delayedDestroyPos();

    @Accessor("delayedTickStart")
    int timber$delayedTickStart();

    @Accessor("isDestroyingBlock")
    boolean timber$isDestroyingBlock();

    @Accessor("destroyPos")
    BlockPos timber$destroyPos();
}
