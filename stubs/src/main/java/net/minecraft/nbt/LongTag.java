// Stand-in for Minecraft's LongTag: one long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long v) {
        return new LongTag(v);
    }

    public byte getId() {
        return TAG_LONG;
    }

    public Number box() {
        return value;
    }

    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
