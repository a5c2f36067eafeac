// Stand-in for Fabric API's ClientPlayNetworking: client receivers, and sending payloads to the server over
// this process's client link (see Wire).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.networking.Wire;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    /** False when the type already has a receiver; the type must be registered clientbound. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.clientboundPlay().get(type.id()) == null)
            throw new IllegalArgumentException("No clientbound payload type registered for " + type.id());
        return Wire.CLIENT_RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the client is connected and the server has a receiver for this type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Wire.client() != null && Wire.SERVER_RECEIVERS.containsKey(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Wire.sendToServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        PacketSender responseSender();
    }
}
