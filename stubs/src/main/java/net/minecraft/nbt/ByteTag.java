// Stand-in for Minecraft's ByteTag: one byte.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte v) {
        // Returns a new tag on each call; Minecraft hands out cached instances.
        return new ByteTag(v);
    }

    public static ByteTag valueOf(boolean v) {
        return new ByteTag((byte) (v ? 1 : 0));
    }

    public byte getId() {
        return TAG_BYTE;
    }

    public Number box() {
        return value;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
