package io.github.evmefen.vanillatimber.core;

/**
 * Landing model: which log rings drop, and the nearest-ring home of each leaf.
 */
public final class Landing {
    private Landing() {}

    /** Max per-axis distance from a leaf to a ring, in thousandths of a block. */
    public static final int LEAF_REACH = 1000;

    /** Which rings this tree drops: true at the top {@code pct}% of its logs. */
    public static boolean[] rings(boolean[] logRings, int pct) {
        boolean[] out = new boolean[logRings.length];
        int r = 0;
        for (boolean b : logRings) if (b) r++;
        // Rounds pct of the log rings half up. For example, r=7 and pct=50 give 4. A negative pct
        // counts as 0, and above 100 is capped at r.
        int n = Math.min(r, (Math.max(0, pct) * r + 50) / 100);
        if (n <= 0) return out;
        int k = logRings.length - 1, left = n;
        // Marks log rings from the highest index downward until n are set.
        for (; k >= 0 && left > 0; k--) if (logRings[k]) { out[k] = true; left--; }
        return out;
    }

    /**
     * Nearest ring for each leaf, by squared distance, within
     * {@link #LEAF_REACH} on every axis. Ties break to the lower ring.
     * -1 = no log ring in range.
     */
    public static int[] leafRings(int[] lx, int[] ly, int[] lz, int[] gx, int[] gy, int[] gz, int[] gk) {
        int[] out = new int[lx.length];
        for (int i = 0; i < out.length; i++) {
            int best = -1;
            long bd = Long.MAX_VALUE;
            for (int j = 0; j < gx.length; j++) {
                // long keeps the squared sums from overflowing int.
                long dx = gx[j] - lx[i], dy = gy[j] - ly[i], dz = gz[j] - lz[i];
                // Per-axis reach filter, applied before the distance.
                if (Math.abs(dx) > LEAF_REACH || Math.abs(dy) > LEAF_REACH || Math.abs(dz) > LEAF_REACH) continue;
                long d = dx * dx + dy * dy + dz * dz;
                // On equal distance the lower ring id wins.
                if (d < bd || (d == bd && gk[j] < best)) { bd = d; best = gk[j]; }
            }
            out[i] = best;
        }
        return out;
    }
}
