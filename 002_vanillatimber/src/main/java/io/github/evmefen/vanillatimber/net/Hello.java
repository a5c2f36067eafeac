/*
 * Declares the client's join greeting as a custom payload on the vanilla_timber:hello channel,
 * carrying only the protocol version.
 */
package io.github.evmefen.vanillatimber.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The client's greeting on join: it draws falls itself and speaks protocol {@code version} (4). */
public record Hello(int version) implements CustomPacketPayload {

    public static final Type<Hello> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("vanilla_timber", "hello"));
    /**
     * Written and read as one VarInt, so version 4 takes a single byte and nothing else is on the
     * wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Hello> CODEC =
        StreamCodec.of((b, h) -> b.writeVarInt(h.version), b -> new Hello(b.readVarInt()));

    @Override
    public Type<Hello> type() {
        return TYPE;
    }
}
