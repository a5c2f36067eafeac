package io.github.evmefen.vanillatimber.core;

/**
 * Cut boxes, pack(x0,x1,y0,y1,z0,z1) with 5-bit slots so each bound spans
 * 0..16 inclusive.
 */
public final class Cut {
    public static final int MAX_STEP = 6; // deepest cut per step
    public static final int WHOLE = pack(0, 16, 0, 16, 0, 16);
    private Cut() {}

    /** Packs six bounds, each 0..16, into 5-bit slots. */
    public static int pack(int x0, int x1, int y0, int y1, int z0, int z1) {
        // 16 needs all five bits of a slot. Six slots use 30 bits, so the int stays non-negative.
        // A bound above 31 would spill into the next slot.
        return x0 | (x1 << 5) | (y0 << 10) | (y1 << 15) | (z0 << 20) | (z1 << 25);
    }

    /** Bounds in slot order x0,x1,y0,y1,z0,z1. */
    public static int bound(int box, int i) { return (box >>> (5 * i)) & 31; }
    public static int lo(int box, int axis) { return bound(box, axis * 2); }
    public static int hi(int box, int axis) { return bound(box, axis * 2 + 1); }

    /** Per-step cut depth: chops scaled over the needed count, capped at {@code MAX_STEP}. */
    public static int step(int chops, int needed) {
        // needed <= 1 returns early, so needed - 1 is never zero below.
        if (chops <= 0 || needed <= 1) return 0;
        // For example, chops 2 and needed 4 give round(6 * 2 / 3) = 4. From needed - 1 chops on,
        // the result is MAX_STEP.
        return Math.min(MAX_STEP, Math.round(MAX_STEP * (float) chops / (needed - 1)));
    }

    /**
     * Standing trunk box for the block at {@code x,z}: the footprint shrinks
     * inward by {@code step} per trunk cell, full height.
     */
    public static int upright(int x0, int x1, int z0, int z1, int x, int z, int step) {
        int[] ax = span(x0, x1, x, step);
        int[] az = span(z0, z1, z, step);
        return pack(ax[0], ax[1], 0, 16, az[0], az[1]);
    }

    /**
     * Standing trunk box for a profile given per axis, with the same steps
     * as {@link #upright}.
     */
    public static int shaped(int rx0, int rx1, int rz0, int rz1, int x, int z, int step) {
        int[] ax = span(rx0, rx1, x, step);
        int[] az = span(rz0, rz1, z, step);
        return pack(ax[0], ax[1], 0, 16, az[0], az[1]);
    }

    private static int[] span(int from, int to, int at, int step) {
        int size = to - from + 1;
        // The trunk covers [from*16, (to+1)*16) in sixteenths. That span shrinks by size*step per
        // side and is then shifted into cell at. For example, from 0, to 1, step 3 and at 1 give
        // lo -10 and hi 10, which clamp to 0..10.
        int lo = from * 16 + size * step - at * 16;
        int hi = (to + 1) * 16 - size * step - at * 16;
        // Clamped into the block. lo can end up at or above hi, and empty() reports that case.
        return new int[]{Math.max(0, Math.min(16, lo)), Math.max(0, Math.min(16, hi))};
    }

    /** True when the box has no volume on some axis. */
    public static boolean empty(int box) {
        // An extent that is zero or inverted on any axis counts as empty.
        for (int a = 0; a < 3; a++) if (hi(box, a) <= lo(box, a)) return true;
        return false;
    }

    /** Through-cut along {@code axis}, inset by {@code step} on the other axes. */
    public static int across(int axis, int step) {
        int[] b = new int[6];
        for (int a = 0; a < 3; a++) { b[a * 2] = a == axis ? 0 : step; b[a * 2 + 1] = a == axis ? 16 : 16 - step; }
        return pack(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    /** True if the box reaches the upper ({@code up}) or lower face on {@code axis}. */
    public static boolean touches(int box, int axis, boolean up) {
        return up ? hi(box, axis) == 16 : lo(box, axis) == 0;
    }

    /** True if the box touches that face and is full on the other axes. */
    public static boolean covers(int box, int axis, boolean up) {
        if (!touches(box, axis, up)) return false;
        for (int a = 0; a < 3; a++)
            if (a != axis && (lo(box, a) != 0 || hi(box, a) != 16)) return false;
        return true;
    }

    /** True if {@code a}'s upper face and {@code b}'s lower face on {@code axis} match. */
    public static boolean meets(int a, int b, int axis) {
        // Both boxes must reach the shared face and have identical cross-sections, so they join
        // flush across the block boundary.
        if (!touches(a, axis, true) || !touches(b, axis, false)) return false;
        for (int o = 0; o < 3; o++)
            if (o != axis && (lo(a, o) != lo(b, o) || hi(a, o) != hi(b, o))) return false;
        return true;
    }
}
