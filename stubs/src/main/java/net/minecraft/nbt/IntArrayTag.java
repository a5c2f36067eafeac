// Stand-in for Minecraft's IntArrayTag: an array of ints.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Unlike vanilla, this is not a CollectionTag, so it offers no indexed element access.
 */
public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    public byte getId() {
        return TAG_INT_ARRAY;
    }

    public Tag copy() {
        return new IntArrayTag(data.clone());
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(data, t.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) b.append(i > 0 ? "," : "").append(data[i]);
        return b.append(']').toString();
    }
}
