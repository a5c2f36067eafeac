// Stand-in for Minecraft's DoubleTag: one double.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements NumericTag {
    /**
     * New each time; vanilla reuses ZERO for 0.
     */
    public static DoubleTag valueOf(double v) {
        return new DoubleTag(v);
    }

    public byte getId() {
        return TAG_DOUBLE;
    }

    public Number box() {
        return value;
    }

    public void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
