// Stand-in for Minecraft's IntTag: one int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements NumericTag {
    /**
     * New each time; vanilla caches -128 to 1024.
     */
    public static IntTag valueOf(int v) {
        return new IntTag(v);
    }

    public byte getId() {
        return TAG_INT;
    }

    public Number box() {
        return value;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public String toString() {
        return value + "";
    }
}
