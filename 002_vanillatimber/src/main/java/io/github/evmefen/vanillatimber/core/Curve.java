package io.github.evmefen.vanillatimber.core;

import java.util.Arrays;

/**
 * Kinematic fall curve: an angular-acceleration ODE for a rod released from
 * rest.
 *
 * <p>Integrated with a 10µs step; one fine table is resampled into a table
 * per duration.</p>
 */
public final class Curve {

    private Curve() {}

    public static final double LEAN = 10.0;
    static final double A0 = 25.0;

    public static final int MIN_DUR = 10;
    public static final int MAX_DUR = 200;

    private static final int FINE = 2000; // samples in the fine table
    /**
     * Indexed directly by duration, so slots below MIN_DUR stay null; at() clamps before reading.
     */
    private static final int[][] TABLES = new int[MAX_DUR + 1][];

    static {
        int[] fine = rodFromRest(-LEAN, 90.0, A0, FINE);
        for (int d = MIN_DUR; d <= MAX_DUR; d++) {
            int[] t = new int[d + 1];
            for (int i = 0; i <= d; i++)
                t[i] = fine[(int) Math.rint(FINE * (double) i / d)];
            TABLES[d] = t;
        }
    }

    /** Pose percentage (0..10000) at sample {@code t} for a {@code dur}-tick fall. */
    public static int at(int dur, int t) {
        int[] table = TABLES[Math.max(MIN_DUR, Math.min(MAX_DUR, dur))];
        return table[Math.max(0, Math.min(table.length - 1, t))];
    }

    /** Rod released at rest; angle in percent of the lying span on uniform time. */
    static int[] rodFromRest(double aStart, double aEnd, double a0, int n) {
        double th = Math.toRadians(aStart), w = 0, t = 0, dt = 1e-5;
        double end = Math.toRadians(aEnd), off = Math.toRadians(a0);

        // capture every integrator cell
        int cap = 65536, size = 0;
        double[] ts = new double[cap], ths = new double[cap];
        while (th < end) {
            if (size == ts.length) { ts = Arrays.copyOf(ts, size * 2); ths = Arrays.copyOf(ths, size * 2); }
            ts[size] = t; ths[size++] = th;
            // Velocity is updated before the angle, so each step moves at the new speed.
            w += Math.sin(th + off) * dt; th += w * dt; t += dt;
        }
        ts = Arrays.copyOf(ts, size + 1); ths = Arrays.copyOf(ths, size + 1);
        // The last step overshoots, so a closing sample is pinned to exactly the end angle.
        ts[size] = t; ths[size++] = end;

        double total = t, span = end - Math.toRadians(aStart), start = Math.toRadians(aStart);
        int[] out = new int[n + 1];
        int j = 0;
        for (int i = 0; i <= n; i++) {
            double tt = total * i / n;
            while (j + 1 < size && ts[j + 1] <= tt) j++;
            out[i] = (int) Math.rint((ths[j] - start) / span * 10000);
        }
        // Forced so the final pose is exactly 10000 whatever the rounding gave.
        out[n] = 10000;
        return out;
    }
}
