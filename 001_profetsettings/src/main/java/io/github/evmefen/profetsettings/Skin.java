package io.github.evmefen.profetsettings;

/**
 * Every colour the kit paints, in ARGB, plus the re-skinnable accent and the
 * size presets.
 */
public final class Skin {
    private Skin() {}

    /* ── primitives & blend ─────────────────────────────────────────────── */

    /** opaque ARGB from an 0xRRGGBB constant */
    public static int rgb(int c) { return 0xFF000000 | c; }

    /** colour c with alpha a */
    public static int argb(int a, int c) { return (a << 24) | (c & 0xFFFFFF); }

    /** linear blend per channel, alpha included */
    public static int mix(int a, int b, float t) {
        // t at or beyond either end returns that endpoint unchanged, with no rounding.
        if (t <= 0) return a;
        if (t >= 1) return b;
        int r = 0;
        // The shifts 0, 8, 16 and 24 cover blue, green, red and alpha in turn. The unsigned shift
        // keeps the alpha byte from sign-extending.
        for (int s = 0; s <= 24; s += 8) {
            int ca = (a >>> s) & 0xFF, cb = (b >>> s) & 0xFF;
            // For example, mix(0xFF000000, 0xFFFFFFFF, 0.5f) gives 127.5 per colour channel, which
            // rounds to 128, so the result is 0xFF808080.
            r |= (Math.round(ca + (cb - ca) * t) & 0xFF) << s;
        }
        return r;
    }

    /* ── neutral ramp ───────────────────────────────────────────────────── */
    /** raised face */
    public static final int FACE = rgb(0x6F6A68);
    /** raised face highlight */
    public static final int HL = rgb(0xA39D99);
    /** raised face shadow */
    public static final int SH = rgb(0x3A3634);
    /** outline */
    public static final int OL = rgb(0x0B0A0A);
    public static final int BLACK = rgb(0x000000);
    public static final int WHITE = rgb(0xFFFFFF);

    /* ── window & panels ────────────────────────────────────────────────── */
    /** window fill */
    public static final int WIN = rgb(0x2B2C2F);
    /** left panel */
    public static final int LEFT = rgb(0x242527);
    /** left panel edge */
    public static final int LEFT_EDGE = rgb(0x36373A);
    /** header */
    public static final int HEAD = rgb(0x2F3033);
    /** header edge */
    public static final int HEAD_EDGE = rgb(0x3D3E41);
    /** main pane */
    public static final int PANE = rgb(0x262729);

    /* ── rows ───────────────────────────────────────────────────────────── */
    public static final int ROW_LINE_DARK = rgb(0x1A1A1C);
    public static final int ROW_LINE_LIGHT = rgb(0x36373A);

    /* ── input wells ────────────────────────────────────────────────────── */
    public static final int IN_BG = rgb(0x18191B);
    /** inner top bevel */
    public static final int IN_TOP = rgb(0x060607);
    /** inner bottom bevel */
    public static final int IN_BOT = rgb(0x48494E);

    /* ── raised knob (toggle) ───────────────────────────────────────────── */
    public static final int KNOB = rgb(0xD6D2CF);
    public static final int KNOB_HL = rgb(0xFFFFFF);
    public static final int KNOB_SH = rgb(0x8F8A86);

    /* ── selected ramp ──────────────────────────────────────────────────── */
    public static final int SEL_BG = rgb(0x3D3E42);
    public static final int SEL_HI = rgb(0x56575C);
    public static final int SEL_LO = rgb(0x2A2B2E);

    /* ── text ───────────────────────────────────────────────────────────── */
    /** label text */
    public static final int TXT = rgb(0xF6F4F2);
    public static final int DIM = rgb(0xA9A29D);
    public static final int DESC = rgb(0xA39D97);
    public static final int NAV_HEAD = rgb(0x7E7873);
    public static final int NAV_NAME = rgb(0xC9C3BD);
    public static final int VAL = rgb(0xE7E2DD);
    public static final int OPT = rgb(0xB9B1AA);
    public static final int PLACEHOLDER = rgb(0x7A7570);
    public static final int OK = rgb(0x8AE6B0);

    /**
     * TactileButton's default lip and SwitchToggle's knob bevel both use this.
     */
    public static final int LIP = 3; // tactile button bottom lip height (px)

    public static final int HI = 2;

    /** rim highlight, translucent white */
    public static final int RIM = 0x33FFFFFF;

    /* ── accent ─────────────────────────────────────────────────────────── */

    /** Accent family: face, highlight, shadow. */
    public record Accent(int af, int ah, int as) {}

    public static final Accent COPPER = new Accent(rgb(0xC8743A), rgb(0xF0A566), rgb(0x7D3F1A));
    public static final Accent EXPOSED = new Accent(rgb(0xC9925A), rgb(0xEFC08E), rgb(0x86592E));

    public static final Accent WEATHERED = new Accent(rgb(0x4A9A82), rgb(0x7FD0B4), rgb(0x245A48));

    public static final Accent OXIDIZED = new Accent(rgb(0x3FB0A0), rgb(0x8AE6D6), rgb(0x1E6A60));

    /** the accent in use — every fill/edge reads this at frame time */
    public static Accent accent = COPPER;

    /* ── sizes ──────────────────────────────────────────────────────────── */

    /** Size presets, chosen by GUI width. */
    public enum Size {
        /**
         * The columns follow the constructor order: fs, bh, lw, pw, gap, tile, sw, segw, desc,
         * pane.
         */
        LG(10, 22, 170, 224, 18, 32, 132, 250,   true,  true),
        MD(9, 18, 132, 0, 10, 24, 104, 222,         true,  false),
        SM(8, 16, 36, 0, 6, 24, 80, 208,         false, false);

        public final int fs;   // main text px
        public final int bh;   // button height
        public final int lw;   // settings nav width
        public final int pw;   // category list width
        public final int gap;  // row padding
        public final int tile; // mod tile edge
        public final int sw;   // toggle width
        public final int segw; // segmented control width
        public final boolean desc;   // descriptions shown
        public final boolean pane;   // pane shown

        Size(int fs, int bh, int lw, int pw, int gap, int tile, int sw, int segw, boolean desc, boolean pane) {
            this.fs = fs; this.bh = bh; this.lw = lw; this.pw = pw;
            this.gap = gap; this.tile = tile; this.sw = sw; this.segw = segw;
            this.desc = desc;
            this.pane = pane;
        }

        /** choose the size for a given GUI width */
        public static Size of(int guiWidth) {
            // 900 and above is LG, 600 to 899 is MD, and below 600 is SM. For example, 854 gives
            // MD.
            return guiWidth >= 900 ? LG : guiWidth >= 600 ? MD : SM;
        }
        public int maxW() { return this == LG ? 880 : this == MD ? 720 : 468; }
        public int maxH() { return 540; }

        /** line height is font x 1.2 */
        public float lineH(int px) { return px * 1.2f; }
        /** height of a label line */
        public float labelH() { return lineH(fs); }
        /** description line height */
        public float descLineH() { return (fs - 1) * 1.3f; }

        public boolean compactNames() { return this == MD; }
    }
}
