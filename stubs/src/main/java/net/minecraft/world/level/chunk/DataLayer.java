// Stand-in for Minecraft's DataLayer: 4096 light levels of one section, two per byte (index y<<8 | z<<4 | x).
package net.minecraft.world.level.chunk;

import java.util.Arrays;

public class DataLayer {
    public static final int SIZE = 2048;
    private final byte[] data;

    /** Every level set to {@code value}. */
    public DataLayer(int value) {
        data = new byte[SIZE];
        Arrays.fill(data, (byte) (value & 15 | (value & 15) << 4));
    }

    public DataLayer(byte[] data) {
        if (data.length != SIZE) throw new IllegalArgumentException("DataLayer should be 2048 bytes not: " + data.length);
        this.data = data;
    }

    private static int index(int x, int y, int z) { return y << 8 | z << 4 | x; }

    public int get(int x, int y, int z) {
        int i = index(x, y, z);
        return data[i >> 1] >> 4 * (i & 1) & 15;
    }

    public void set(int x, int y, int z, int value) {
        int i = index(x, y, z), shift = 4 * (i & 1);
        data[i >> 1] = (byte) (data[i >> 1] & ~(15 << shift) | (value & 15) << shift);
    }

    public byte[] getData() { return data; }

    public DataLayer copy() { return new DataLayer(data.clone()); }
}
