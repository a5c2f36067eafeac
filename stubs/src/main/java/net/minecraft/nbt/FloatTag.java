// Stand-in for Minecraft's FloatTag: one float.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record FloatTag(float value) implements NumericTag {
    /**
     * New each time; vanilla reuses ZERO for 0.
     */
    public static FloatTag valueOf(float v) {
        return new FloatTag(v);
    }

    public byte getId() {
        return TAG_FLOAT;
    }

    public Number box() {
        return value;
    }

    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
