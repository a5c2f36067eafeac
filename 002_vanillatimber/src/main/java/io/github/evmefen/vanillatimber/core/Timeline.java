package io.github.evmefen.vanillatimber.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Precomputes a whole fall as one pose per tick plus discrete events, from a
 * {@link FallSpec} and the log map.
 *
 * Continuous time is a double: {@code tick} is integer, {@code tick + f} is a
 * point inside that tick. Poses are lerped between the two ticks either side of
 * the continuous time.
 *
 * Angles are stored in hundredths of a degree and scales in thousandths.
 */
public final class Timeline {

    /** Bend spring stiffness, damping and acceleration coupling, in percent. */
    static final int FLEX_K = 35;
    static final int FLEX_C = 35;
    static final int FLEX_M = 90;
    /** Bend limit, in hundredths of a degree. */
    static final double BEND_MAX = 700.0;

    /** Discrete one-shots. */
    public enum Kind {
        CHOP, LAND, CREAK, CRACK, WHOOSH, IMPACT, LEAVES_GONE,
        THUD, RING, FINISH,
        INHALE, POOF
    }

    /**
     * tick is the simulation tick the event fired on; ring is -1 for events that belong to the
     * whole tree.
     */
    public record Event(int tick, Kind kind, int ring, float volume, float pitch) {}

    /** Bend impulses for the first five ticks of the shiver, scaled by tree height. */
    static final int[] SHIVER = {350, -260, 180, -110, 50};

    /** Lean-back pitch per tick, in hundredths of a degree. */
    static final int[] LEAN = {-55, -198, -394, -606, -802, -945, -1000};

    /** Ticks a ring's pop animation lasts. */
    public static final int POP_LIFE = 6;

    /** Ticks subtracted from the land tick when working out when the sink starts. */
    public static final double LAG = 4.0 / 3.0;

    public final FallSpec spec;
    /**
     * A poofed tree falls and bounces like any other, then vanishes in a puff
     * instead of rippling.
     */
    public final boolean poof;

    /** Which log rings land and stay; none for a poof. */
    public final boolean[] landed;

    // --- the timeline: one row per whole tick, t = 0..end
    public final double[] p;      // lean pitch
    public final double[] bn;     // bend
    public final double[] gx, gy, gz;   // scale per axis, thousandths
    public final double[] lx, lz;       // second x/z scale pair, thousandths
    public final double[] dy;           // vertical offset of the whole structure
    public final int[]    ph;         // phase code per tick
    public final int[]    popTick;

    public final int leavesGone; // tick the leaves vanished; -1 if never
    public final int end;
    public final int settled;    // tick the ripple's thud fired; -1 if it never rippled
    public final List<Event> events;
    public static final int BOUNCE = 4;

    /** Ticks added after the land tick before the sink starts. */
    public static final double MESH_HOLD = 6;

    public static final double HOLD = 2;

    /** Steps the fall one tick at a time, recording a frame per tick. */
    private static final class Sim {
        final FallSpec s;
        final boolean[] logRings;
        final boolean poof;

        final List<double[]> frames = new ArrayList<>();
        final List<Event> events = new ArrayList<>();
        final int[] popTick;
        int leavesGone = -1;
        int settled = -1;
        /** Whether any ring lands; landing trees keep their second scale pair on impact. */
        final boolean keep;


        /**
         * n counts ticks from the chop; t counts ticks inside the current phase and is reset to 0
         * by phase(), so the first tick of a phase sees t == 1.
         */
        int n, t, ph, dur;
        double p, bn, bv, pv, wv;
        double gx = 1000, gy = 1000, gz = 1000, lx = 1000, lz = 1000;
        double y;       // vertical offset of the whole structure

        double y0;     // height the drop starts from
        int popRing, popAt, soundRing, soundAt;
        boolean shiver = true, flex = true, hang;
        boolean whoosh, dropped, done;

        Sim(FallSpec s, boolean[] logRings, boolean poof, boolean keep) {
            this.s = s;
            this.keep = keep;
            this.logRings = logRings;
            this.poof = poof;
            // Rings run 0..km inclusive, hence km + 1 slots; -1 marks a ring that has not popped.
            popTick = new int[s.km() + 1];
            Arrays.fill(popTick, -1);
            dur = s.dur();
            hang = s.fd() > 0;
            // A tree with a positive fd starts hanging (phase 6) and plunges before it leans.
            ph = hang ? 6 : 0;
        }

        void run() {
            event(Kind.CHOP, -1, 1f, 0.6f);
            frame();
            // The 2000-tick cap ends the run even if no phase sets done; frame 0 is the pose
            // before any tick.
            while (!done && n < 2000) {
                n++;
                tick();
                frame();
            }
        }

        void frame() {
            frames.add(new double[] {p, bn, gx, gy, gz, lx, lz, y, ph});
        }

        void event(Kind k, int ring, float v, float pitch) {
            events.add(new Event(n, k, ring, v, pitch));
        }

        void phase(int to) { ph = to; t = 0; }

        void shape(double gx, double gy, double gz, double lx, double lz) {
            this.gx = gx; this.gy = gy; this.gz = gz;
            this.lx = lx; this.lz = lz;
        }

        // Phases: 0 lean, 1 fall, 2 bounce, 4 tipping, 5 drop, 6 hang, 7 ripple, 8 poof.
        void tick() {
            t++;
            switch (ph) {
                case 0: lean(); break;
                case 1: fall(); break;
                case 2: bounce(); break;
                case 4: tipping(); break;
                case 5: drop(); break;
                case 6: break;
                case 8: poofing(); break;
                default: ripple();
            }
            // Pose runs after the phase step so the bend reacts to the pitch set on this same
            // tick.
            pose();

            // A hanging tree first drops to the ground.
            if (ph == 6) plunge();
        }

        // --- the lean: starts two ticks in, or five after a hanging drop
        void lean() {
            if (hang) {
                // plunge leaves t at 4, so the first hanging lean tick is t == 5; the squash is
                // back to 0 by t == 9, while leanBack starts one tick later.
                if (t == 5) shapeY(350);
                if (t == 6) shapeY(150);
                if (t == 7) shapeY(-120);
                if (t == 8) shapeY(-40);
                if (t == 9) shapeY(0);
                leanBack(t - 5);
            } else {
                leanBack(t - 2);
            }
        }

        void shapeY(double deg) {
            // The amount is divided by tree height: 350 on a height of 5 gives q = 70, so gy = 930
            // and the other four scales 1035.
            double q = deg / s.h();
            gy = 1000 - q;
            gx = 1000 + q / 2; gz = gx;
            lx = gx; lz = gx;
        }

        void leanBack(int l) {
            if (l <= 0) return;
            if (l == 1) event(Kind.CREAK, -1, 1f, 0.5f);
            // Steps past 7 hold the last entry, -10 degrees; reaching step 7 cracks and starts the
            // fall.
            p = LEAN[Math.min(l, 7) - 1];
            if (l >= 7) {
                event(Kind.CRACK, -1, 0.9f, 0.55f);
                phase(1);
            }
        }

        // --- the fall: eased from the lean to at least 90 degrees
        void fall() {
            int u = Math.min(t, dur);
            long f = Curve.at(dur, u);
            // fr spans from the -10 degree lean to the hit angle, never less than 90 degrees: a
            // hit of 85 gives 10000, a hit of 95 gives 10500.
            long fr = Math.max(Math.round(s.hit() * 100), 9000) + 1000;
            p = Math.floorDiv(f * fr, 10000) - 1000;
            // Whoosh once, past 55% of the fall.
            if (u * 100 / dur >= 55 && !whoosh) {
                whoosh = true;
                event(Kind.WHOOSH, -1, 0.8f, 0.6f);
            }
            // With a hit below 90 degrees the eased pitch passes it before the curve ends, so it
            // is clamped here.
            if (p >= s.hit() * 100) settle();
        }

        void settle() {
            p = s.hit() * 100;
            phase(4);
            // dur = 1 makes tipping act on its first tick.
            dur = 1;
        }

        // --- tipping: a tree cut above the ground drops first, then hits
        void tipping() {
            if (t < dur) return;
            if (s.dr() >= 1 && !dropped) {
                phase(5);
                dropped = true;
                y0 = y;
                // The drop lasts dr + 2 ticks, at most 10; its settle() re-enters tipping with
                // dropped set, so that pass goes on to impact.
                dur = Math.min(s.dr() + 2, 10);
                return;
            }
            p = s.hit() * 100;
            phase(2);
            flex = false;
            bn = 0;
            bv = 0;
            // Landing trees keep the second scale pair at 1000.
            if (keep) {
                shape(1060, 1000, 820, 1000, 1000);
            } else {
                shape(1060, 1000, 820, 1080, 380);
            }
            event(Kind.IMPACT, -1, 1.6f, 0.6f);
        }

        // --- the drop: quadratic, by dr blocks over dur ticks
        void drop() {
            // y falls by dr * (t/dur)^2: dr 3 over 5 ticks is 0.12 below y0 after one tick and the
            // full 3 at t == 5.
            y = y0 - s.dr() * ((double) t * t) / ((double) dur * dur);
            if (t >= dur) settle();
        }

        // --- the bounce: squash and stretch after impact, then ripple or poof
        void bounce() {
            if (t == 1) {
                if (keep) {
                    shape(980, 1000, 1060, 1000, 1000);
                } else {
                    shape(980, 1000, 1060, 1140, 90);
                }
            }
            if (t == 2) {
                if (!poof) {
                    // Leaves go on the second bounce tick unless the tree poofs.
                    leavesGone = n;
                    event(Kind.LEAVES_GONE, -1, 0, 0);
                }
                shape(1010, 1000, 985, 1000, 1000);
            }
            if (t == 3) shape(1000, 1000, 1000, 1000, 1000);
            if (t == 7) {
                event(Kind.THUD, -1, 0.8f, 0.9f);
                shape(1040, 1000, 900, 1000, 1000);
            }
            if (t == 8) shape(990, 1000, 1030, 1000, 1000);

            if (t >= 8 && poof) {
                phase(8);
                shape(1000, 1000, 1000, 1000, 1000);
                return;
            }
            // Ring 0 pops on the first ripple tick (popAt 0), while ring sounds start at t == 4.
            if (t >= 8) {
                phase(7);
                popRing = 0;
                popAt = 0;
                soundRing = 0;
                soundAt = 4;
                shape(1000, 1000, 1000, 1000, 1000);
                return;
            }
            // Lift is x(6 - x) * amp * 400/3600 over t = 1..7, peaking at x = 3 at exactly amp
            // degrees: amp 5 lifts 500 hundredths, back to the hit angle by t == 7.
            arc(1, 6, 400, 3600);
        }

        void swell(double xz, double y) { shape(xz, y, xz, xz, xz); }

        void poofing() {
            if (t == 2) {
                event(Kind.INHALE, -1, 0.8f, 1.1f);
                swell(1030, 965);
            }
            if (t == 3) swell(1055, 930);
            if (t == 4) shape(920, 1170, 920, 920, 920);
            if (t == 5) event(Kind.POOF, -1, 1.2f, 0.9f);
            if (t == 6) {
                event(Kind.FINISH, -1, 0, 0);
                done = true;
            }
        }

        // A parabolic lift off the hit angle, from t0 over len ticks.
        void arc(int t0, int len, double num, double den) {
            long x = t - t0;
            p = Math.round(s.hit() * 100)
                    - Math.floorDiv(x * (len - x) * Math.round(s.amp() * 100) * (long) num, (long) den);
        }

        // --- the ripple: rings pop outward one after another, each followed by its sound
        int gap(int k) {
            // Spacing is tighter for trees with more rings and shrinks as the ripple goes on.
            int g = s.km() >= 17 ? 2 : s.km() >= 9 ? 3 : 4;
            // Base gap 2, 3 or 4, less one for every third ring, never below 1: with km 10 the
            // gaps run 3, 3, 2, 2, 2, 1.
            return Math.max(1, g - Math.floorDiv(k, 3));
        }

        void ripple() {
            // A smaller lift over t = 0..4: amp 5 peaks at 175 hundredths at t == 2.
            if (t <= 4) arc(0, 4, 140, 1600);

            if (t == 4) {
                event(Kind.THUD, -1, 0.5f, 1.2f);
                settled = n;
            }
            while (popRing <= s.km() && t >= popAt) {
                popTick[popRing] = n;
                popRing++;
                popAt += gap(popRing);
            }
            while (soundRing <= s.km() && t >= soundAt) {
                // Pitch starts at 0.8 and rises 0.06 per ring, capped at 1.7 from ring 15 on.
                float pp = Math.min(80 + 6 * soundRing, 170) / 100f;
                event(Kind.RING, soundRing, 0.7f, pp);
                soundRing++;
                soundAt += gap(soundRing);
            }
            // The ripple ends only after the last ring sound and once no log ring is still inside
            // its POP_LIFE.
            if (soundRing > s.km() && !popping()) {
                event(Kind.FINISH, -1, 0, 0);
                done = true;
            }
        }

        boolean popping() {
            for (int k = 0; k < popTick.length; k++) {
                if (popTick[k] >= 0 && logRings[k] && n - popTick[k] < POP_LIFE) return true;
            }
            return false;
        }

        // --- pose math ------------------------------------------------------

        void pose() {
            // w is the pitch change this tick and acc the change in w; acc drives the bend so it
            // swings against the pitch.
            double w = p - pv;
            double acc = w - wv;
            pv = p;
            wv = w;

            if (shiver) {
                int a = t >= 1 && t <= 5 ? SHIVER[t - 1] : 0;
                // The shiver bend is impulse * 17.2 / height: 350 on height 10 gives 602. At t ==
                // 6 it reads 0 and hands over to the spring.
                bn = Math.floorDiv(Math.floorDiv((long) a * 172, 10), (long) s.h());
                bv = 0;
                if (t >= 6) shiver = false;
            }
            if (flex && !shiver) {
                // Damped spring: pull back 35% of the bend, damp 35% of the velocity, push against
                // 90% of the acceleration, then clamp to ±7 degrees.
                bv -= Math.floorDiv((long) bn * FLEX_K, 100);
                bv -= Math.floorDiv((long) bv * FLEX_C, 100);
                bv -= Math.floorDiv((long) acc * FLEX_M, 100);
                bn = Math.max(-BEND_MAX, Math.min(BEND_MAX, bn + bv));
            }
        }

        // --- the plunge: a hanging tree sinks quadratically from -0.3 to -fd over
        // ft ticks, then lands and starts its lean.
        void plunge() {
            // tau counts from the third hang tick; y eases from -0.3 at tau 0 to -fd at tau == ft.
            if (t <= 2) return;
            int tau = t - 3;
            double tt = (double) s.ft() * s.ft();
            double u = (s.fd() - 0.3) * (tt - (double) tau * tau) / tt;
            y = -s.fd() + u;
            if (tau < s.ft()) return;

            event(Kind.LAND, -1, 1f, 0.6f);

            phase(0);
            // t = 4 so lean's hanging branch begins at t == 5 on the next tick.
            t = 4;

        }
    }

    public Timeline(FallSpec spec, boolean[] logRings) {
        this(spec, logRings, null);
    }

    /**
     * @param landed which rings land and stay; null or a length that doesn't
     *               match {@code logRings} means none.
     */
    public Timeline(FallSpec spec, boolean[] logRings, boolean[] landed) {
        this(spec, logRings, landed, false);
    }

    public Timeline(FallSpec spec, boolean[] logRings, boolean[] landed,
                    boolean poof) {
        this.spec = spec;
        this.poof = poof;
        // A poof never lands any ring.
        this.landed = poof || landed == null || landed.length != logRings.length
                ? new boolean[logRings.length] : landed;
        // keep is true if any ring lands; a poof or an unusable landed array leaves every entry
        // false.
        boolean any = false;
        for (boolean b : this.landed) any |= b;
        Sim s = new Sim(spec, logRings, poof, any);
        s.run();

        int n = s.frames.size();
        p = new double[n]; bn = new double[n];
        gx = new double[n]; gy = new double[n]; gz = new double[n];
        lx = new double[n]; lz = new double[n];
        dy = new double[n]; ph = new int[n];
        for (int i = 0; i < n; i++) {
            double[] f = s.frames.get(i);
            p[i] = f[0]; bn[i] = f[1];
            gx[i] = f[2]; gy[i] = f[3]; gz[i] = f[4];
            lx[i] = f[5]; lz[i] = f[6];
            dy[i] = f[7]; ph[i] = (int) f[8];
        }
        popTick = s.popTick;
        leavesGone = s.leavesGone;
        settled = s.settled;
        // end is the index of the last frame.
        end = n - 1;
        events = Collections.unmodifiableList(s.events);

    }

    public List<Event> eventsAt(int tick) {
        List<Event> out = new ArrayList<>();
        for (Event e : events) if (e.tick == tick) out.add(e);
        return out;
    }

    // --- sampling -------------------------------------------------------------

    /** One interpolated pose: pitch and bend in degrees, scales as factors. */
    public static final class Sample {
        public double tau;
        public double pitch, bend;
        public double gx, gy, gz, lx, lz;
        public double dy;
        public double inflate;
        public boolean leaves, alive;
    }

    public Sample sample(double tau, Sample out) {
        // Time is clamped to the recorded range; at end both neighbours are the last frame, so the
        // final pose holds.
        double t = Math.max(0, Math.min(end, tau));
        int a = (int) Math.floor(t);
        int b = Math.min(end, a + 1);
        double f = t - a;

        out.tau = tau;
        out.pitch = lerp(p[a], p[b], f) / 100.0;
        out.bend = lerp(bn[a], bn[b], f) / 100.0;
        out.gx = lerp(gx[a], gx[b], f) / 1000.0;
        out.gy = lerp(gy[a], gy[b], f) / 1000.0;
        out.gz = lerp(gz[a], gz[b], f) / 1000.0;
        out.lx = lerp(lx[a], lx[b], f) / 1000.0;
        out.lz = lerp(lz[a], lz[b], f) / 1000.0;
        out.dy = lerp(dy[a], dy[b], f);

        // Leaves use the raw tau and hide from one tick before the tick they went.
        out.leaves = leavesGone < 0 || tau < leavesGone - 1;
        out.alive = tau < end;
        double tt = Math.max(0, Math.min(1, tau));
        // inflate starts at 0.006 and reaches 0 at tau 1.
        out.inflate = 0.006 * (1 - tt);
        return out;
    }

    /**
     * Pop scale of a ring at continuous time: out[0] and out[1] squash and
     * stretch, then shrink to zero. Null if the ring lands or never pops.
     */
    public float[] pop(int ring, double tau, float[] out) {
        if (lands(ring)) return null;
        // Rings out of range or never popped have no pop.
        if (ring < 0 || ring >= popTick.length || popTick[ring] < 0) return null;
        // x counts from the tick before the pop: 0..3 squash to 1.25/0.7, 3..4 flip to 0.8/1.45,
        // 4..6 shrink to zero, six ticks in step with POP_LIFE. out needs at least two slots.
        double x = tau - (popTick[ring] - 1);
        if (x <= 0) return null;
        if (x < 3) {
            double u = x / 3.0;
            out[0] = (float) lerp(1.0, 1.25, u);
            out[1] = (float) lerp(1.0, 0.7, u);
        } else if (x < 4) {
            double u = x - 3.0;
            out[0] = (float) lerp(1.25, 0.8, u);
            out[1] = (float) lerp(0.7, 1.45, u);
        } else if (x < 6) {
            double u = (x - 4) / 2.0;
            out[0] = (float) lerp(0.8, 0.0, u);
            out[1] = (float) lerp(1.45, 0.0, u);
        } else {
            out[0] = 0;
            out[1] = 0;
        }
        return out;
    }

    /** 0 standing, rising smoothly to 1 at the settle tick; 0 if nothing lands. */
    public double lie(double t) {
        if (settled < 0) return 0;
        if (landTick() < 0) return 0;
        // Ramps over the four ticks before settled: with settled 40, f is 0.5 at 38 and the
        // smoothstep also gives 0.5.
        int a = Math.max(0, settled - 4);
        if (t <= a) return 0;
        double f = Math.min(1, (t - a) / Math.max(1, settled - a));
        return f * f * (3 - 2 * f); // smoothstep
    }

    /** Whether ring {@code k} lands; out-of-range rings don't. */
    public boolean lands(int k) {
        return k >= 0 && k < landed.length && landed[k];
    }

    /** Continuous tau at which the landed pose begins to sink; the same for every ring. */
    public double landTau(int k) {
        // The land tick shifts by 6 - 4/3: a land tick of 42 gives about 46.67.
        return landTick() - LAG + MESH_HOLD;
    }

    /** Tick the sink starts; -1 if no ring lands. */
    public int landTick() {
        boolean any = false;
        for (int k = 0; k < landed.length; k++) any |= lands(k);
        if (!any) return -1;
        // Two ticks after the ripple thud, kept below end; without a thud, one tick before end.
        return settled >= 0 ? Math.min(end - 1, settled + 2) : Math.max(0, end - 1);
    }

    static double lerp(double a, double b, double f) { return a + (b - a) * f; }

}
