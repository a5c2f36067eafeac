package io.github.evmefen.profetsettings;

import net.minecraft.world.item.ItemStack;

/**
 * A scene rendered into the preview pane. {@link #mountAt} is the time the scene was created;
 * {@link #clock} drives the looping animations and restarts at zero when the signature changes.
 */
public abstract class Preview {
    /**
     * Set when the scene object is constructed.
     */
    public double mountAt = Motion.now();

    /**
     * The sentinel forces the first clock call to start the loop at zero, unless that call passes
     * Integer.MIN_VALUE itself.
     */
    private int sig = Integer.MIN_VALUE;
    private double t0;

    public abstract void render(Gfx g, Ctx c, int x, int y, int w, int h);

    /** Debug hook: >=0 freezes {@link #clock} at t (ms). */
    public static float debugTime = -1f;

    /** Loop clock in ms; restarts at t = 0 whenever the signature changes. */
    protected float clock(Ctx c, int signature, float period) {
        // debugTime is static, so it freezes every preview at once.
        if (debugTime >= 0) return debugTime % period; // one frozen frame of the loop
        if (signature != sig) { sig = signature; t0 = c.now; }
        // Example: 5300ms since the reset with a 2000ms period gives 1300.
        return (float) ((c.now - t0) % period);
    }

    /** Eased progress of t through [start, start+dur), clamped, using the ITEMS curve. */
    protected static float step(float t, float start, float dur) {
        return Motion.ITEMS.at(Math.min(1f, Math.max(0f, (t - start) / dur)));
    }

    /** Fade a black mask in and out around the loop boundary so the loop never snaps back to its first frame. */
    protected static void loopFade(Gfx g, float t, float period, int x, int y, int w, int h) {
        // Fades out of black over the first 220ms and into black over the last 220ms; t=110 gives
        // a=0.5. A period of 440ms or less never leaves a clear stretch.
        float a = t < 220 ? 1f - t / 220f : (t > period - 220 ? 1f - (period - t) / 220f : 0f);
        // Alpha goes into the top byte, with RGB 0 for black. Nearly invisible masks are skipped.
        if (a > 0.01f) g.rect(x, y, w, h, ((int) (a * 255)) << 24);
    }

    /** An item-slot well 18×18. */
    protected static void slot(Gfx g, int x, int y) {
        g.rect(x, y, 18, 18, Skin.rgb(0x1A1A1C));
        g.rect(x, y, 18, 1, Skin.rgb(0x08080A));
        g.rect(x, y, 1, 18, Skin.rgb(0x08080A));
        g.rect(x, y + 17, 18, 1, Skin.rgb(0x4A4A4F));
        g.rect(x + 17, y, 1, 18, Skin.rgb(0x4A4A4F));
    }

    /** Render an item with its decorations at (x, y). */
    protected static void item(Gfx g, ItemStack s, float x, float y) {
        g.pushTranslate(x, y);
        g.item(s, 0, 0);
        g.itemDecorations(s, 0, 0);
        g.pop();
    }

    /** Render an item at {@code scale} about its centre (x+9, y+9). */
    protected static void itemScaled(Gfx g, ItemStack s, float x, float y, float scale) {
        // Scales about the centre of an 18px slot, so the item grows in place.
        g.pushScale(x + 9, y + 9, scale, scale);
        item(g, s, x, y);
        g.pop();
    }

    /** The arrow cursor as a pixel sprite: black outline under a light body. */
    protected static void cursor(Gfx g, int x, int y) {
        // Row widths of the arrow. The outline is 1px wider and drawn first so the body overwrites
        // all but its right edge.
        int[] wd = { 1, 2, 3, 4, 5, 6, 7, 3, 3, 2 };
        for (int i = 0; i < wd.length; i++) g.rect(x, y + i, wd[i] + 1, 1, Skin.BLACK);
        for (int i = 0; i < wd.length; i++) g.rect(x, y + i, wd[i], 1, 0xFFF4F4F4);
    }

    /** Linear interpolation. */
    protected static float lerp(float a, float b, float p) { return a + (b - a) * p; }

    /** Translucent black wash over an area. */
    protected static void dim(Gfx g, int x, int y, int w, int h) {
        g.rect(x, y, w, h, 0xB0000000);
    }

    /** A centred recessed plate with a small text. */
    protected static void plate(Gfx g, Ctx c, int cx, int cy, String s) {
        float tw = g.width(Gfx.Face.FIVE, s, c.sz.fs);
        // 6px padding on each side of the text.
        int pw = (int) tw + 12, ph = 16;
        int px = cx - pw / 2, py = cy - ph / 2;
        g.recessed(px, py, pw, ph);
        g.text(Gfx.Face.FIVE, s, px + 6, py + (ph - c.sz.fs * 1.2f) / 2 + 0.316f * c.sz.fs, c.sz.fs, Skin.TXT, true);
    }
}
