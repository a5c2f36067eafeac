package io.github.evmefen.vanillatimber.core;

/**
 * Fixed-point layout math. Integer sin/cos come from {@link #SIN}.
 */
public final class Layout {
    private Layout() {}

    /** sin(i * pi / 16) scaled by 10000. */
    static final int[] SIN = {
        0, 1951, 3827, 5556, 7071, 8315, 9239, 9808, 10000, 9808, 9239, 8315, 7071, 5556, 3827, 1951,
        0, -1951, -3827, -5556, -7071, -8315, -9239, -9808, -10000, -9808, -9239, -8315, -7071, -5556, -3827, -1951,
    };

    /** |sin(i * pi / 32)| as doubles. */
    static final double[] QS = {
        0.0, 0.098017, 0.195090, 0.290285, 0.382683, 0.471397, 0.555570, 0.634393,
        0.707107, 0.773010, 0.831470, 0.881921, 0.923880, 0.956940, 0.980785, 0.995185,
        1.0, 0.995185, 0.980785, 0.956940, 0.923880, 0.881921, 0.831470, 0.773010,
        0.707107, 0.634393, 0.555570, 0.471397, 0.382683, 0.290285, 0.195090, 0.098017,
    };

    /**
     * & 31 also wraps negatives; for example, -1 reads entry 31.
     */
    public static int sin(int i) { return SIN[i & 31]; }
    /**
     * A quarter turn is 8 of the 32 entries.
     */
    public static int cos(int i) { return SIN[(i + 8) & 31]; }
    /** Entry {@code i} of {@link #QS}, wrapped to 32. */
    public static double qs(int i) { return QS[i & 31]; }
    public static double qc(int i) {
        int j = i & 31;
        // For j in 0..31 this gives cos(j * pi / 32) from the |sin| table.
        return j <= 16 ? QS[16 - j] : -QS[j - 16];
    }

    /** Player heading to the nearest 11.25-degree yaw bin, degrees * 100. */
    public static int snapYaw(float yaw) {
        int y = (int) Math.floor(yaw * 100.0);
        // floorMod wraps negative yaw into 0..35999. The +562 makes floor division round to the
        // nearest bin. For example, 30 degrees gives 3562 / 1125 = 3, returned as 3375. Results
        // lie in 0..34875.
        return Math.floorDiv(Math.floorMod(y + 562, 36000), 1125) * 1125;
    }

    /** Pivot x for half-width {@code hw} at a bin. */
    public static int pivotX(int fcx, int hw, int bin) {
        // bin indexes SIN at 32 per turn, not degrees. floorDiv rounds toward negative infinity.
        return fcx - Math.floorDiv(hw * sin(bin), 10000);
    }

    /** Pivot z, see {@link #pivotX}. */
    public static int pivotZ(int fcz, int hw, int bin) {
        return fcz + Math.floorDiv(hw * cos(bin), 10000);
    }

    /** World y to ring: ring k centred at k * 1000. */
    public static int ring(int wy) { return Math.floorDiv(wy + 500, 1000); }

    /** Along-facing coordinate for a given bin. */
    public static int tx(int wx, int wz, int bin) {
        return Math.floorDiv(wx * cos(bin) + wz * sin(bin), 10000);
    }

    /** Cross-facing transverse coordinate. */
    public static int tz(int wx, int wz, int bin) {
        return Math.floorDiv(wz * cos(bin) - wx * sin(bin), 10000);
    }

    /** Small x offset for a bin. */
    public static int ox(int bin) {
        // For example, bin 0 gives -30000 / 10000 = -3.
        return Math.floorDiv((cos(bin) + sin(bin)) * -3, 10000);
    }

    public static int oz(int bin) {
        return Math.floorDiv((cos(bin) - sin(bin)) * -3, 10000);
    }
}
