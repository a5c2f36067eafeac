// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: entities the client forgets.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(IntList entityIds) implements Packet<ClientGamePacketListener> {
    public ClientboundRemoveEntitiesPacket(int... ids) {
        this(IntList.of(ids));
    }
}
