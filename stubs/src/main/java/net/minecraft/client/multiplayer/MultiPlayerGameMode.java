// Stand-in for Minecraft's MultiPlayerGameMode: the client's digging. Progress is counted per tick as vanilla does,
// the actions go to the server, and a finished block is predicted away (destroyBlock) on the client level until
// the server acknowledges the action's sequence.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Counts digging progress as vanilla does, but leaves out the block's own hooks and the hit sounds
 * that vanilla plays.
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private BlockPos destroyBlockPos = new BlockPos(-1, -1, -1);
    private float destroyProgress;
    private int destroyDelay;
    private boolean isDestroying;
    private GameType localPlayerMode = GameType.SURVIVAL;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public GameType getPlayerMode() { return localPlayerMode; }
    public void setLocalMode(GameType mode) { localPlayerMode = mode; }
    public boolean isDestroying() { return isDestroying; }

    private void send(ServerboundPlayerActionPacket.Action action, BlockPos pos, Direction face, int sequence) {
        connection.send(new ServerboundPlayerActionPacket(action, pos.immutable(), face, sequence));
    }

    private int destroyStage() {
        return destroyProgress > 0 ? (int) (destroyProgress * 10) : -1;
    }

    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player.blockActionRestricted(level, pos, localPlayerMode)) return false;
        if (localPlayerMode.isCreative()) {
            int seq = level.startPrediction();
            destroyBlock(pos);
            send(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face, seq);
            destroyDelay = 5;
        } else if (!isDestroying || !pos.equals(destroyBlockPos)) {
            if (isDestroying) send(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, face, 0);
            BlockState state = level.getBlockState(pos);
            int seq = level.startPrediction();
            // Vanilla first calls state.attack on a fresh, non-air target; this stub skips that
            // call.
            if (!state.isAir() && state.getDestroyProgress(player, level, pos) >= 1.0F) {
                destroyBlock(pos);
            } else {
                isDestroying = true;
                destroyBlockPos = pos.immutable();
                destroyProgress = 0;
                level.destroyBlockProgress(player.getId(), destroyBlockPos, destroyStage());
            }
            send(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face, seq);
        }
        return true;
    }

    public void stopDestroyBlock() {
        if (isDestroying) {
            send(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, Direction.DOWN, 0);
            isDestroying = false;
            destroyProgress = 0;
            minecraft.level.destroyBlockProgress(minecraft.player.getId(), destroyBlockPos, -1);
        }
    }

    /** One tick of holding attack on the block. */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        if (destroyDelay > 0) {
            destroyDelay--;
            return true;
        }
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        if (localPlayerMode.isCreative()) {
            destroyDelay = 5;
            int seq = level.startPrediction();
            destroyBlock(pos);
            send(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face, seq);
            return true;
        }
        if (!isDestroying || !pos.equals(destroyBlockPos)) return startDestroyBlock(pos, face);
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            isDestroying = false;
            return false;
        }
        // Vanilla also plays the block's hit sound every fourth tick of digging; nothing is played
        // here.
        destroyProgress += state.getDestroyProgress(player, level, pos);
        if (destroyProgress >= 1.0F) {
            isDestroying = false;
            int seq = level.startPrediction();
            destroyBlock(pos);
            send(ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, pos, face, seq);
            destroyProgress = 0;
            destroyDelay = 5;
        }
        level.destroyBlockProgress(player.getId(), destroyBlockPos, destroyStage());
        minecraft.particleEngine.crack(pos, face); // as vanilla's continueAttack does after each tick of digging
        return true;
    }

    /** The client's prediction of a break: the block gives way to its fluid (or air) on the client level. */
    public boolean destroyBlock(BlockPos pos) {
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        if (player.blockActionRestricted(level, pos, localPlayerMode)) return false;
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        // Vanilla also refuses when the held item cannot break the block or when a game-master
        // block is hit without permission, and it calls playerWillDestroy before and destroy after
        // a successful set; neither happens here.
        return level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), 11);
    }
}
