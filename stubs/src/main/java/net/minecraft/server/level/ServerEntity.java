// Stand-in for Minecraft's ServerEntity: an entity as sent to the players it is paired with.
package net.minecraft.server.level;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.entity.Entity;

public class ServerEntity {
    private final Entity entity;

    public ServerEntity(Entity entity) {
        this.entity = entity;
    }

    public void addPairing(ServerPlayer player) {
        player.connection.send(new ClientboundAddEntityPacket(entity));
    }

    public void removePairing(ServerPlayer player) {
        player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
    }
}
