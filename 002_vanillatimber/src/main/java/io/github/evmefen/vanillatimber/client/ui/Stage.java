package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.profetsettings.Preview;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.Identifier;

/**
 * Shared toolkit for the diorama scenes: the clock keyed to the live
 * options, textures by id, and the small figures (swing frames, keycaps).
 */
abstract class Stage extends Preview {

    static Identifier tex(String block) {
        return Identifier.tryParse("textures/block/" + block + ".png");
    }

    static Identifier itemTex(String item) {
        return Identifier.tryParse("textures/item/" + item + ".png");
    }

    /**
     * Milliseconds per game tick, which is 20 ticks a second. Tick-based values are multiplied by
     * this.
     */
    static final float MS = 50f;

    /** Time into the loop of {@code period}, keyed to the given settings. */
    float time(Ctx c, float period, Object... settings) {
        // The settings are folded into one hash that keys the clock, so the loop is tied to that
        // combination of values.
        return clock(c, Objects.hash(settings), period);
    }

    /** Raise duration before the first swing. */
    static final float RAISE = 250;

    static String t(String key, Object... args) {
        return I18n.get("vanilla_timber.preview." + key, args);
    }

    /** The rig's resting frame. */
    static int rest() {
        return 48;
    }

    /** Swing frame by time: raise before the first swing, looping swings until the end, then lowering. */
    static int swing(float t, float start, float end, boolean left) {
        if (t < start - RAISE) {
            return rest();
        }
        if (t < start) {
            return Diorama.RAISE + frame(t - (start - RAISE), Diorama.RAISE_FRAMES); // raise frames
        }
        if (t >= end) {
            return Diorama.FOLLOW + frame(t - end, Diorama.FOLLOW_FRAMES);
        }
        int off = left ? Diorama.MINE : Diorama.SWING, len = left ? Diorama.MINE_FRAMES : Diorama.SWING_FRAMES;
        // Swing frames advance at 60 per second and wrap around the sequence length. The 0.01
        // nudges values sitting exactly on a frame boundary up past it.
        return off + (int) ((t - start) * 60 / 1000 + 0.01f) % len;
    }

    static int frame(float ms, int count) {
        // Converts at 60 frames per second and clamps to 0 to count-1. For example, 100 ms gives
        // frame 6.
        return Math.max(0, Math.min(count - 1, (int) (ms * 60 / 1000)));
    }

    /** Bob height at tick t, between 0 and 0.2. */
    static double bob(double t) {
        // Starts at 0 for t = 0 and repeats every 20π ticks.
        return 0.1 - 0.1 * Math.cos(t / 10);
    }

    /** Integrates a falling item tick by tick with gravity and drag, interpolated at t;
     * the third value is the ticks since landing, or -1. */
    static double[] fall(double x, double y, double vx, double vy, double t) {
        double px = x, py = y, landed = -1;
        // Runs (int) t + 1 steps. px and py hold the position before the latest step so the result
        // can interpolate by the fraction of t. After landing, the position stays frozen.
        for (int i = 0; i <= (int) t; i++) {
            px = x;
            py = y;
            if (landed >= 0) {
                continue;
            }
            vy -= 0.04;
            x += vx;
            y += vy;
            vx *= 0.98;
            vy *= 0.98;
            if (y <= 0) {
                y = 0;
                // landed is the tick count at which the item touched the ground.
                landed = i + 1;
            }
        }
        double frac = t - (int) t;
        // The third value is -1 until t reaches the landing tick.
        return new double[]{px + (x - px) * frac, py + (y - py) * frac, landed < 0 || t < landed ? -1 : t - landed};
    }

    /** Keycap with the bound key's real name (centered at cx). */
    static void key(Gfx g, Ctx c, KeyMapping mapping, float cx, int y, boolean pressed) {
        String label = mapping.getTranslatedKeyMessage().getString().toUpperCase(Locale.ROOT);
        // Keycap width is the label width plus 14 of padding. heldKey repeats this sum so its
        // outline matches the cap.
        int kw = (int) Math.ceil(g.width(Gfx.Face.FIVE_B, label, c.sz.fs)) + 14;
        g.keycap(label, Math.round(cx - kw / 2f), y, c.sz.fs, pressed);
    }

    /** Held keycap: drawn pressed and outlined while held. */
    static void heldKey(Gfx g, Ctx c, KeyMapping mapping, float cx, int y, boolean held) {
        g.binding(mapping, cx, y, c.sz.fs, held);
        if (!held) {
            return;
        }
        String label = mapping.getTranslatedKeyMessage().getString().toUpperCase(Locale.ROOT);
        int kw = (int) Math.ceil(g.width(Gfx.Face.FIVE_B, label, c.sz.fs)) + 14;
        int left = Math.round(cx - kw / 2f);
        g.outline(left - 2, y - 1, kw + 4, 18, 0xFFF0A566);
    }

    /** Ticks to ms on the shared clock. */
    static int ms(double ticks) {
        return (int) Math.round(ticks * MS);
    }
}
