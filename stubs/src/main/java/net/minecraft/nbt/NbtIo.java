// Stand-in for Minecraft's NbtIo: a compound to and from a gzipped binary file (type id, name, payload, as NBT
// does; list elements carry their own ids).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            write(tag, out);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            return read(in);
        }
    }

    /** A root compound: its id, an empty name, its payload. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, found type " + id);
        in.readUTF();
        return (CompoundTag) readPayload(id, in, 0);
    }

    private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested too deep");
        return switch (id) {
            case Tag.TAG_END -> EndTag.INSTANCE;
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST -> {
                int n = in.readInt();
                List<Tag> list = new ArrayList<>();
                // Each element is read after its own id, matching this stub's ListTag.write but
                // not the NBT format, which has one element id before the count.
                for (int i = 0; i < n; i++) list.add(readPayload(in.readByte(), in, depth + 1));
                yield new ListTag(list);
            }
            case Tag.TAG_COMPOUND -> {
                Map<String, Tag> map = new LinkedHashMap<>();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    map.put(key, readPayload(t, in, depth + 1));
                }
                yield new CompoundTag(map);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                yield new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                yield new LongArrayTag(a);
            }
            // Byte arrays end up here as unknown, unlike the game's NbtIo, which reads them.
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
