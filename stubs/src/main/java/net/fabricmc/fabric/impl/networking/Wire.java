// Stand-in for Fabric's networking internals: one link per connected player. A payload is encoded with the
// StreamCodec registered for its direction into a netty buffer; the bytes cross the link and are decoded and
// handed to the receiver on the receiving side's thread.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Wire {
    private static final Logger LOG = LoggerFactory.getLogger("Networking");
    public static final Map<Identifier, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    public static final Map<Identifier, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<ServerPlayer, Link> LINKS = new ConcurrentHashMap<>();
    private static volatile Link client; // this process's client connection, if any

    private Wire() {}

    /** A player's connection. The pipes carry (payload id, bytes) across; the start may replace them. */
    public static final class Link {
        public final MinecraftServer server;
        public final ServerPlayer player;
        public final Minecraft client;
        public volatile BiConsumer<Identifier, byte[]> toClient, toServer;

        Link(MinecraftServer server, ServerPlayer player, Minecraft client) {
            this.server = server;
            this.player = player;
            this.client = client;
        }
    }

    record ServerContext(MinecraftServer server, ServerPlayer player, PacketSender responseSender) implements ServerPlayNetworking.Context {}

    record ClientContext(Minecraft client, PacketSender responseSender) implements ClientPlayNetworking.Context {}

    /** Links a player to the client of this process: bytes are handled on the client's thread one way, on the server's the other. */
    public static Link connect(MinecraftServer server, ServerPlayer player, Minecraft mc) {
        Link l = new Link(server, player, mc);
        l.toClient = (id, bytes) -> mc.execute(() -> deliverToClient(l, id, bytes));
        l.toServer = (id, bytes) -> server.execute(() -> deliverToServer(l, id, bytes));
        LINKS.put(player, l);
        client = l;
        return l;
    }

    public static void disconnect(ServerPlayer player) {
        Link l = LINKS.remove(player);
        if (l != null && l == client) client = null;
    }

    public static Link link(ServerPlayer player) {
        return LINKS.get(player);
    }

    public static Link client() {
        return client;
    }

    /** Encodes the payload (its type must be registered clientbound) and sends it over the player's link, if any. */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        byte[] bytes = encode(PayloadTypeRegistry.clientboundPlay(), payload);
        Link l = LINKS.get(player);
        if (l != null) l.toClient.accept(payload.type().id(), bytes);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        byte[] bytes = encode(PayloadTypeRegistry.serverboundPlay(), payload);
        Link l = client;
        if (l == null) throw new IllegalStateException("Cannot send packets when not in game!");
        l.toServer.accept(payload.type().id(), bytes);
    }

    /** Decodes bytes from the server and hands the payload to the client receiver; call on the client's thread. */
    public static void deliverToClient(Link l, Identifier id, byte[] bytes) {
        CustomPacketPayload p = decode(PayloadTypeRegistry.clientboundPlay(), id, bytes);
        @SuppressWarnings("unchecked")
        var h = (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) CLIENT_RECEIVERS.get(id);
        if (p == null) return;
        if (h == null) LOG.warn("No client receiver for payload {}", id);
        else h.receive(p, new ClientContext(l.client, ClientPlayNetworking::send));
    }

    /** Decodes bytes from the client and hands the payload to the server receiver; call on the server's thread. */
    public static void deliverToServer(Link l, Identifier id, byte[] bytes) {
        CustomPacketPayload p = decode(PayloadTypeRegistry.serverboundPlay(), id, bytes);
        @SuppressWarnings("unchecked")
        var h = (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) SERVER_RECEIVERS.get(id);
        if (p == null) return;
        if (h == null) LOG.warn("No server receiver for payload {}", id);
        else h.receive(p, new ServerContext(l.server, l.player, payload -> ServerPlayNetworking.send(l.player, payload)));
    }

    private static byte[] encode(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload) {
        var entry = registry.get(payload.type().id());
        if (entry == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for this direction");
        @SuppressWarnings("unchecked")
        var codec = (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        return ByteBufUtil.getBytes(buf);
    }

    /** The payload, or null (logged) when the bytes do not decode to exactly one. */
    private static CustomPacketPayload decode(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, Identifier id, byte[] bytes) {
        var entry = registry.get(id);
        try {
            if (entry == null) throw new IllegalStateException("unregistered type");
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
            CustomPacketPayload p = entry.codec().decode(buf);
            if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left over");
            return p;
        } catch (RuntimeException e) {
            LOG.error("Failed to decode payload {} ({} bytes)", id, bytes.length, e);
            return null;
        }
    }
}
