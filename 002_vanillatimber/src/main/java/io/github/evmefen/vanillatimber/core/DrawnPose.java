/*
 * Turns a Timeline's per-tick integer setpoints into a felling pose drawn at fractional ticks. The
 * constructor seeds a main Trail with tick 0's values, and one two-value Trail for each ring that
 * has a pop tick. draw feeds each Trail only the setpoints and pop keyframes whose tick has been
 * reached, then copies the main Trail's current vector into the public fields. Calls to draw must
 * move tau forward, because next and popNext only ever advance. pop reads the per-ring trails as
 * the last draw left them.
 */
package io.github.evmefen.vanillatimber.core;

/**
 * The felling pose at a fractional tick.
 */
public final class DrawnPose {

    /** Pop keyframes: {tick offset, first value, second value, mode}, values in thousandths. */
    static final int[][] POP = {
        {0, 1250, 700, 3},
        {3, 800, 1450, 1},
        {4, 0, 0, 2},
    };

    public final Timeline tl;
    public final int kn, kt;
    public double tau, rot, res, dy;
    public double gx, gy, gz, lx, lz, inflate;
    public boolean leaves;
    public final double[] oy, oz; // per-ring hinge origins

    private final Trail main;
    private final Trail[] pops;
    private final int[] popNext;
    /**
     * Layout: res, gx, gy, gz, lx, lz, inflate, then one y origin per ring kn..kt, then one z
     * origin per ring.
     */
    private final double[] v; // shared read-out of one setpoint (main trail)
    private final double[] ty, tz; // scratch for one setpoint's origins
    private final double[] key = new double[2];
    private int next = 1;

    public DrawnPose(Timeline tl, int kn, int kt) {
        this.tl = tl; this.kn = kn; this.kt = kt;
        int nr = kt - kn + 1;
        oy = new double[nr]; oz = new double[nr];
        ty = new double[nr]; tz = new double[nr];
        v = new double[7 + 2 * nr];
        main = new Trail(v.length);
        values(0, v);
        main.reset(v);
        pops = new Trail[tl.popTick.length];
        popNext = new int[tl.popTick.length];
        for (int k = 0; k < pops.length; k++)
            if (tl.popTick[k] >= 0) {
                pops[k] = new Trail(2);
                pops[k].reset(new double[] {1, 1});
            }
        read(0);
    }

    private void values(int n, double[] out) {
        // Only the remainder above the 64-per-90-degree ladder is smoothed. For example, pitch
        // 45.7 floors to 45.0, leaving r = 0.7, while read rebuilds rot from the ladder step
        // itself.
        double pitch = tl.p[n] / 100.0;
        double r = pitch - Rig.step(pitch);
        out[0] = r;
        out[1] = tl.gx[n] / 1000.0;
        out[2] = tl.gy[n] / 1000.0;
        out[3] = tl.gz[n] / 1000.0;
        out[4] = tl.lx[n] / 1000.0;
        out[5] = tl.lz[n] / 1000.0;
        // Inflation is nonzero only in the tick-0 seed.
        out[6] = n == 0 ? 0.006 : 0.0;
        Rig.origins(r, tl.bn[n] / 100.0, tl.gy[n] / 1000.0, tl.spec.h(), kn, kt, ty, tz);
        System.arraycopy(ty, 0, out, 7, ty.length);
        System.arraycopy(tz, 0, out, 7 + ty.length, tz.length);
    }

    private boolean changed(int n) {
        return tl.p[n] != tl.p[n - 1] || tl.bn[n] != tl.bn[n - 1]
            || tl.gx[n] != tl.gx[n - 1] || tl.gy[n] != tl.gy[n - 1] || tl.gz[n] != tl.gz[n - 1]
            || tl.lx[n] != tl.lx[n - 1] || tl.lz[n] != tl.lz[n - 1];
    }

    /** Advance to fractional tick {@code tau} (O(changed setpoints)). */
    public DrawnPose draw(double tau) {
        this.tau = tau;
        double t = Math.max(0, Math.min(tl.end, tau));
        // Tick n's setpoint is pushed once t reaches n - 1. Unchanged ticks are skipped, so the
        // work grows with changed setpoints only.
        while (next <= tl.end && next - 1 <= t) {
            if (changed(next)) {
                values(next, v);
                main.update(next - 1, 1, v);
            }
            next++;
        }
        for (int k = 0; k < pops.length; k++) {
            Trail p = pops[k];
            if (p == null) continue;
            // Keyframes are pushed in order at popTick + offset - 1; for popTick 10 that is ticks
            // 9, 12 and 13.
            while (popNext[k] < POP.length
                    && tl.popTick[k] + POP[popNext[k]][0] - 1 <= t) {
                int[] q = POP[popNext[k]];
                key[0] = q[1] / 1000.0;
                key[1] = q[2] / 1000.0;
                p.update(tl.popTick[k] + q[0] - 1, q[3], key);
                popNext[k]++;
            }
            // A ring's trail is drawn only after its first keyframe has been pushed.
            if (popNext[k] > 0) p.draw(t);
        }
        main.draw(t);
        read(t);
        return this;
    }

    private void read(double t) {
        double[] c = main.cur;
        res = c[0]; gx = c[1]; gy = c[2]; gz = c[3]; lx = c[4]; lz = c[5]; inflate = c[6];
        System.arraycopy(c, 7, oy, 0, oy.length);
        System.arraycopy(c, 7 + oy.length, oz, 0, oz.length);
        // rot and dy are interpolated linearly between tick a and a + 1, capped at end; at t =
        // 2.25, rot is sa + 0.25 * (sb - sa).
        int a = (int) Math.floor(t), b = Math.min(tl.end, a + 1);
        double f = t - a;
        double sa = Rig.step(tl.p[a] / 100.0), sb = Rig.step(tl.p[b] / 100.0);
        rot = sa + (sb - sa) * f;
        dy = tl.dy[a] + (tl.dy[b] - tl.dy[a]) * f;
        leaves = tl.leavesGone < 0 || tau < tl.leavesGone - 1;
    }

    /** One ring's pop pair written into {@code out}; null when the ring has none yet. */
    public float[] pop(int ring, float[] out) {
        // Rings that land report zeros from their landing tau onward, ahead of any pop check.
        if (tl.lands(ring)) {
            if (tau < tl.landTau(ring)) return null;
            out[0] = 0; out[1] = 0;
            return out;
        }
        if (ring < 0 || ring >= pops.length || pops[ring] == null || popNext[ring] == 0)
            return null;
        // From popTick + 5, one tick past the last keyframe offset, the pair is forced to zero.
        if (tau >= tl.popTick[ring] + 5) { out[0] = 0; out[1] = 0; }
        else { out[0] = (float) pops[ring].cur[0]; out[1] = (float) pops[ring].cur[1]; }
        return out;
    }
}
