package io.github.evmefen.vanillatimber.core;

/** Inputs to the fall plan. */
public record FallSpec(int h, double hit, int dur, double amp, int km, double fd, int ft, int dr, int rs) {

    public static final int GIANT = 28;

    /**
     * Derive from the standing tree; duration is h / 2 + 8 clamped to
     * {@link Curve#MIN_DUR}..22.
     */
    public static FallSpec derive(int h, double best, int gap, boolean hang, int dr, int km, int rs) {
        // For example, h=10 gives 13, h=3 gives 10 and h=30 gives 22.
        return make(h, best, gap, hang, dr, km, rs, Math.max(Curve.MIN_DUR, Math.min(22, h / 2 + 8)));
    }

    /** Twin of {@link #derive} with the duration from {@link #duration}. */
    public static FallSpec sized(int h, double best, int gap, boolean hang, int dr, int km, int rs) {
        return make(h, best, gap, hang, dr, km, rs, duration(h));
    }

    /**
     * Ground-hit duration for a height. At or below {@link #GIANT} it is
     * h / 2 + 8 clamped to {@link Curve#MIN_DUR}..22; above it it rises as
     * 22 * sqrt(h / GIANT), capped at {@link Curve#MAX_DUR}.
     */
    public static int duration(int h) {
        // At h = GIANT both branches give 22, so the curve is continuous. For example, h=112 gives
        // 44.
        double base = h > GIANT ? 22 * Math.sqrt(h / (double) GIANT)
                                : Math.max(Curve.MIN_DUR, Math.min(22, h / 2 + 8));
        return (int) Math.max(Curve.MIN_DUR, Math.min(Curve.MAX_DUR, Math.round(base)));
    }

    private static FallSpec make(int h, double best, int gap, boolean hang, int dr, int km, int rs, int dur) {
        double hit = Math.max(best, 6.0);
        int hc = (int) Math.round(hit * 100.0);
        // Subtracting tilt caps hc at 9000.
        int tilt = Math.max(hc - 9000, 0);
        // For example, hit 45 and h 20 give 4500*12/100 = 540, *7 = 3780, /20 = 189, clamped to
        // 200, which is amp 2.0. max(7, h) keeps the divisor at least 7.
        int ac = Math.floorDiv(Math.floorDiv((hc - tilt) * 12, 100) * 7, Math.max(7, h));
        double amp = Math.max(200, Math.min(1100, ac)) / 100.0;
        double fd = gap + (hang ? 1 : 0);
        // ft is capped at 8.
        int ft = Math.min(gap + 1, 8);
        return new FallSpec(h, hit, dur, amp, km, fd, ft, dr, rs);
    }
}
