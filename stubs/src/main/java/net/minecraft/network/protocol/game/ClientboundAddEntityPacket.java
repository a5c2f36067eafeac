// Stand-in for Minecraft's ClientboundAddEntityPacket: an entity the client is told about.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public record ClientboundAddEntityPacket(int id, UUID uuid, EntityType<?> type, double x, double y, double z)
        implements Packet<ClientGamePacketListener> {
    public ClientboundAddEntityPacket(Entity e) {
        this(e.getId(), e.getUUID(), e.getType(), e.getX(), e.getY(), e.getZ());
    }
}
