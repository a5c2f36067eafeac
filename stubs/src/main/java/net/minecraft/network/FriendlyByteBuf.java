// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf with var-ints, strings, positions and arrays.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    /* --- static forms, for ByteBufCodecs over a plain ByteBuf --- */

    public static int readVarInt(ByteBuf b) {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte by = b.readByte();
            v |= (by & 0x7F) << shift;
            if ((by & 0x80) == 0) return v;
        }
    }

    public static ByteBuf writeVarInt(ByteBuf b, int v) {
        while ((v & ~0x7F) != 0) {
            b.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return b.writeByte(v);
    }

    public static long readVarLong(ByteBuf b) {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte by = b.readByte();
            v |= (long) (by & 0x7F) << shift;
            if ((by & 0x80) == 0) return v;
        }
    }

    public static ByteBuf writeVarLong(ByteBuf b, long v) {
        while ((v & ~0x7FL) != 0) {
            b.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return b.writeByte((int) v);
    }

    /** UTF-8 bytes after their var-int count; at most {@code max} characters. */
    public static String readUtf(ByteBuf b, int max) {
        int n = readVarInt(b);
        if (n > max * 3 || n < 0) throw new IllegalStateException("String too long: " + n + " bytes, max " + max * 3);
        if (n > b.readableBytes()) throw new IllegalStateException("String of " + n + " bytes, only " + b.readableBytes() + " left");
        String s = b.toString(b.readerIndex(), n, StandardCharsets.UTF_8);
        b.skipBytes(n);
        if (s.length() > max) throw new IllegalStateException("String too long: " + s.length() + " > " + max);
        return s;
    }

    public static ByteBuf writeUtf(ByteBuf b, String s, int max) {
        if (s.length() > max) throw new IllegalStateException("String too long: " + s.length() + " > " + max);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b, bytes.length);
        return b.writeBytes(bytes);
    }

    /* --- instance forms --- */

    public int readVarInt() {
        return readVarInt(source());
    }

    public FriendlyByteBuf writeVarInt(int v) {
        writeVarInt(source(), v);
        return this;
    }

    public long readVarLong() {
        return readVarLong(source());
    }

    public FriendlyByteBuf writeVarLong(long v) {
        writeVarLong(source(), v);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int max) {
        return readUtf(source(), max);
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String s, int max) {
        writeUtf(source(), s, max);
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public int[] readVarIntArray() {
        int[] a = new int[checkCount(readVarInt())];
        for (int i = 0; i < a.length; i++) a[i] = readVarInt();
        return a;
    }

    public FriendlyByteBuf writeVarIntArray(int[] a) {
        writeVarInt(a.length);
        for (int v : a) writeVarInt(v);
        return this;
    }

    public long[] readLongArray() {
        long[] a = new long[checkCount(readVarInt())];
        for (int i = 0; i < a.length; i++) a[i] = readLong();
        return a;
    }

    public FriendlyByteBuf writeLongArray(long[] a) {
        writeVarInt(a.length);
        for (long v : a) writeLong(v);
        return this;
    }

    private int checkCount(int n) {
        if (n < 0 || n > readableBytes()) throw new IllegalStateException("Array of " + n + " entries, " + readableBytes() + " bytes left");
        return n;
    }

    private ByteBuf source() {
        return buf;
    }
}
