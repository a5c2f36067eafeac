// Stand-in for Minecraft's SectionPos: a 16x16x16 section's coordinates, packed into a long as vanilla does.
package net.minecraft.core;

/**
 * Keeps only packing helpers; vanilla's block-bound methods such as minBlockX are absent.
 */
public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos of(long packed) { return new SectionPos(x(packed), y(packed), z(packed)); }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFF) << 42 | (long) y & 0xFFFFF | ((long) z & 0x3FFFFF) << 20;
    }

    public static long blockToSection(long blockPos) {
        return asLong(BlockPos.getX(blockPos) >> 4, BlockPos.getY(blockPos) >> 4, BlockPos.getZ(blockPos) >> 4);
    }

    public static int x(long packed) { return (int) (packed >> 42); }
    public static int y(long packed) { return (int) (packed << 44 >> 44); }
    public static int z(long packed) { return (int) (packed << 22 >> 42); }

    public static long offset(long packed, int dx, int dy, int dz) {
        return asLong(x(packed) + dx, y(packed) + dy, z(packed) + dz);
    }

    public int x() { return getX(); }
    public int y() { return getY(); }
    public int z() { return getZ(); }
}
