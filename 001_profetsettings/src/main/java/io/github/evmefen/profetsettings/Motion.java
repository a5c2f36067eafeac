package io.github.evmefen.profetsettings;

/** Timing curves for the UI animations, plus a tracked value. */
public final class Motion {
    private Motion() {}

    public static double now() {
        // Milliseconds on a monotonic clock; only differences between two readings are meaningful.
        return System.nanoTime() / 1_000_000.0;
    }

    /** A cubic bezier from (0,0) to (1,1): evaluate y for a given normalized progress. */
    public record Curve(float x1, float y1, float x2, float y2) {
        public float at(float t) {
            if (t <= 0f) return 0f;
            if (t >= 1f) return 1f;
            // Bisection on s only works because x(s) increases steadily from 0 to 1, which holds
            // while x1 and x2 stay within 0..1, as in every curve below.
            float lo = 0f, hi = 1f, s = t;
            // 24 halvings narrow s to within 2^-24 of the answer, about float precision.
            for (int i = 0; i < 24; i++) { // map the x curve to the s that produces t, then return y(s)
                s = (lo + hi) * 0.5f;
                float x = bez(x1, x2, s);
                if (x < t) lo = s; else hi = s;
            }
            return bez(y1, y2, s);
        }

        private static float bez(float p1, float p2, float s) {
            float u = 1f - s;
            return 3f * u * u * s * p1 + 3f * u * s * s * p2 + s * s * s;
        }
    }

    public static final Curve LINEAR = new Curve(0, 0, 1, 1);
    public static final Curve EASE_OUT = new Curve(0, 0, 0.58f, 1.0f);
    public static final Curve CAP = new Curve(0.2f, 0.9f, 0.3f, 1.150f); // slight overshoot
    public static final Curve KNOB = new Curve(0.3f, 1.35f, 0.5f, 1.0f); // overshoot + settle
    public static final Curve THUMB = new Curve(0.3f, 0.75f, 0.2f, 1.0f);
    public static final Curve SOFT = new Curve(0.22f, 0.80f, 0.30f, 1.0f);
    public static final Curve ROW_IN = new Curve(0.20f, 0.80f, 0.30f, 1.0f); // row appear
    public static final Curve ITEMS = new Curve(0.30f, 0.90f, 0.30f, 1.0f);  // item motion in previews

    /** A value that eases toward a target on its own clock (retarget mid-motion = start from current). */
    public static final class Tween {
        private float from, to;
        private double start;
        private float dur;
        private Curve curve = LINEAR;

        public Tween(float value) {
            this.from = this.to = value;
        }

        public float target() {
            return to;
        }

        public void jump(float v) {
            this.from = this.to = v;
            this.dur = 0;
        }

        public void to(float target, float durationMs, Curve c, double now) {
            // An unchanged target leaves the running motion alone, so callers can retarget every
            // frame.
            if (target == to) return;
            // Starting from the current eased value keeps a mid-motion retarget from jumping.
            this.from = get(now);
            this.to = target;
            this.start = now;
            this.dur = durationMs;
            this.curve = c;
        }

        public float get(double now) {
            // A zero duration, after construction or jump, means the value sits at the target.
            if (dur <= 0) return to;
            float t = (float) ((now - start) / dur);
            if (t >= 1f) return to;
            if (t <= 0f) return from;
            return from + (to - from) * curve.at(t);
        }

        public boolean moving(double now) {
            return dur > 0 && (now - start) < dur;
        }
    }

    /** Elapsed fraction 0..1 for a one-shot from `start` over `durationMs`; start<0 means already done. */
    public static float progress(double start, float durationMs, double now) {
        if (start < 0) return 1f;
        return Math.min(1f, Math.max(0f, (float) ((now - start) / durationMs)));
    }
}
