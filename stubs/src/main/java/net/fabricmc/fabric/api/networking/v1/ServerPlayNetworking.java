// Stand-in for Fabric API's ServerPlayNetworking: server receivers, and sending payloads to a player's client
// over the player's link (see Wire).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.Wire;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    /** False when the type already has a receiver; the type must be registered serverbound. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.serverboundPlay().get(type.id()) == null)
            throw new IllegalArgumentException("No serverbound payload type registered for " + type.id());
        return Wire.SERVER_RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the player's client is connected and has a receiver for this type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return Wire.link(player) != null && Wire.CLIENT_RECEIVERS.containsKey(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Wire.sendToClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();

        PacketSender responseSender();
    }
}
