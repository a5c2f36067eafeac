package io.github.evmefen.vanillatimber.core;

/**
 * Eases a vector of values toward each new target over a number of ticks,
 * continuing from wherever the previous ease had got to.
 */
public final class Trail {

    public final double[] from, to, cur;
    private double start;
    private double dur = 1;
    /**
     * last = 1 counts the previous ease as finished, so the first update starts from to.
     */
    private double last = 1;

    public Trail(int n) {
        from = new double[n];
        to = new double[n];
        cur = new double[n];
    }

    public void reset(double[] v) {
        System.arraycopy(v, 0, from, 0, from.length);
        System.arraycopy(v, 0, to, 0, to.length);
        System.arraycopy(v, 0, cur, 0, cur.length);
        last = 1;
    }

    /** A fresh target: fold progress so far into the base. */
    public void update(double start, int ticks, double[] v) {
        for (int i = 0; i < from.length; i++) {
            // The new ease starts where the old one was last drawn: from 0, to 10, drawn at 0.4,
            // gives a new from of 4.
            from[i] += (to[i] - from[i]) * last;
            to[i] = v[i];
        }
        this.start = start;
        this.dur = ticks;
        last = 0; // nothing of the new ease is drawn yet
    }

    public double[] draw(double tau) {
        // Progress is clamped to 0..1; cur is overwritten on every call.
        last = Math.max(0, Math.min(1, (tau - start) / dur));
        for (int i = 0; i < cur.length; i++) cur[i] = from[i] + (to[i] - from[i]) * last;
        return cur;
    }
}
