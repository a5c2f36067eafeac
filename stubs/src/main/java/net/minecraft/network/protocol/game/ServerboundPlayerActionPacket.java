// Stand-in for Minecraft's ServerboundPlayerActionPacket: a digging action on a block.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;

/**
 * Typed for any listener here, where the game's packet is for the server's game listener.
 */
public record ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction, int sequence) implements Packet<Object> {
    public Action getAction() { return action; }
    public BlockPos getPos() { return pos; }
    public Direction getDirection() { return direction; }
    public int getSequence() { return sequence; }

    public enum Action {
        START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, DROP_ALL_ITEMS, DROP_ITEM, RELEASE_USE_ITEM, SWAP_ITEM_WITH_OFFHAND
    }
}
