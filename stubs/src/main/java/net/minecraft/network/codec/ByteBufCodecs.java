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
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    public static final StreamCodec<ByteBuf, long[]> LONG_ARRAY = StreamCodec.of((b, a) -> {
        FriendlyByteBuf.writeVarInt(b, a.length);
        for (long v : a) b.writeLong(v);
    }, b -> {
        long[] a = new long[count(b, FriendlyByteBuf.readVarInt(b), Integer.MAX_VALUE)];
        for (int i = 0; i < a.length; i++) a[i] = b.readLong();
        return a;
    });

    public static StreamCodec<ByteBuf, String> stringUtf8(int max) {
        return StreamCodec.of((b, s) -> FriendlyByteBuf.writeUtf(b, s, max), b -> FriendlyByteBuf.readUtf(b, max));
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return collection(factory, element, Integer.MAX_VALUE);
    }

    /** A var-int count, then the elements; more than {@code max} is refused. */
    public static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> element, int max) {
        return StreamCodec.of((b, c) -> {
            if (c.size() > max) throw new IllegalStateException(c.size() + " elements, at most " + max);
            FriendlyByteBuf.writeVarInt(b, c.size());
            for (V v : c) element.encode(b, v);
        }, b -> {
            int n = count(b, FriendlyByteBuf.readVarInt(b), max);
            C c = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) c.add(element.decode(b));
            return c;
        });
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return c -> collection(ArrayList::new, c);
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return c -> collection(ArrayList::new, c, max);
    }

    private static int count(ByteBuf b, int n, int max) {
        if (n < 0 || n > max) throw new IllegalStateException(n + " elements, at most " + max);
        if (n > b.readableBytes()) throw new IllegalStateException(n + " elements, only " + b.readableBytes() + " bytes left");
        return n;
    }
}
