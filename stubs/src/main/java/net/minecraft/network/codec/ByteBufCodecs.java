// Stand-in for Minecraft's ByteBufCodecs: stream codecs for primitives, strings and collections.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);

    public static StreamCodec<ByteBuf, String> stringUtf8(int max) {
        return StreamCodec.of((b, s) -> FriendlyByteBuf.writeUtf(b, s, max), b -> FriendlyByteBuf.readUtf(b, max));
    }

    /** A var-int count, then the elements. */
    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return StreamCodec.of((b, c) -> {
            FriendlyByteBuf.writeVarInt(b, c.size());
            for (V v : c) element.encode(b, v);
        }, b -> {
            int n = FriendlyByteBuf.readVarInt(b);
            if (n < 0 || n > b.readableBytes()) throw new IllegalStateException(n + " elements, " + b.readableBytes() + " bytes left");
            C c = factory.apply(n);
            for (int i = 0; i < n; i++) c.add(element.decode(b));
            return c;
        });
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return c -> collection(ArrayList::new, c);
    }
}
