// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf with var-ints, length-checked strings and block positions.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    /* --- static forms, over a plain ByteBuf --- */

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

    /** UTF-8 bytes after their var-int count; at most {@code max} characters. */
    public static String readUtf(ByteBuf b, int max) {
        int n = readVarInt(b);
        // Bad lengths throw IllegalStateException here, where the game's buffer throws netty's
        // DecoderException.
        if (n > max * 3 || n < 0) throw new IllegalStateException("String too long: " + n + " bytes, max " + max * 3);
        if (n > b.readableBytes()) throw new IllegalStateException("String of " + n + " bytes, only " + b.readableBytes() + " left");
        String s = b.toString(b.readerIndex(), n, StandardCharsets.UTF_8);
        b.skipBytes(n);
        if (s.length() > max) throw new IllegalStateException("String too long: " + s.length() + " > " + max);
        return s;
    }

    public static ByteBuf writeUtf(ByteBuf b, String s, int max) {
        // An overlong string throws IllegalStateException here, where the game's buffer throws
        // netty's EncoderException.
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

    public String readUtf(int max) {
        return readUtf(source(), max);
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

    private ByteBuf source() {
        return buf;
    }
}
