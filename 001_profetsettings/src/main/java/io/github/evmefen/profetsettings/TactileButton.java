package io.github.evmefen.profetsettings;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class TactileButton extends Widget {
    public String label = "";
    public Runnable onClick = () -> {};
    public boolean accent; // full accent skin
    /** a light sweep across the slab while hovered */
    public boolean sheen;
    public Gfx.Face face = Gfx.Face.FIVE_B;
    public int lip = Skin.LIP; // bottom lip height
    /** widen the slab ({@link #fitWidth}) and offset the centred text so an
     *  icon can sit at the text's left edge ({@link #icon}) */
    public int iconPad;
    /** paints an icon after the label, in slab-local coordinates */
    public Consumer<Gfx> icon;

    private final Motion.Tween ty = new Motion.Tween(0f); // slab y: -1 hover lift … +lip pressed
    private final Motion.Tween hov = new Motion.Tween(0f);
    private final Motion.Tween dn = new Motion.Tween(0f); // darkening
    private final Motion.Tween sheenT = new Motion.Tween(0f); // sweep phase 0..1
    protected boolean down;

    /** the slab width this button wants at fs: text + padding, plus iconPad */
    public int fitWidth(Gfx g, Ctx c) {
        // For example, a 40.3 px label gives 41 + 20 = 61 px, plus iconPad.
        return (int) Math.ceil(g.width(face, label, c.sz.fs)) + 20 + iconPad;
    }

    @Override public boolean focusable() { return true; }

    @Override
    public void render(Gfx g, Ctx c) {
        boolean over = hovered(c);
        final double now = c.now;
        // Pressing sinks the cap by lip px, onto the bottom of the slab, over 50. Hover lifts it 1
        // px over 120.
        ty.to(down && enabled ? lip : over ? -1 : 0, down ? 50f : 120f,
                Motion.CAP, now);
        hov.to(over ? 1f : 0f, 120f, Motion.LINEAR, now);
        dn.to(down && enabled ? 1f : 0f, 50f, Motion.LINEAR, now);
        sheenT.to(over && sheen ? 1f : 0f, 550, Motion.SOFT, now);
        float prev = g.alpha;
        if (!enabled) g.alpha *= 0.5f;

        // The bottom lip px stay uncovered by the cap and show the shadow fill beneath.
        final int capH = h - lip;
        int sh = accent ? Skin.accent.as() : Skin.SH; // accent buttons shade in-ramp
        g.frame(x, y, w, h, Skin.OL);
        g.rect(x, y, w, h, sh); // lip stays a recessed shadow
        int face0 = accent ? Skin.accent.af() : Skin.FACE;
        int hl = accent ? Skin.accent.ah() : Skin.HL;
        // hover lightens the cap, press darkens it
        int fc = Skin.mix(Skin.mix(face0, Skin.WHITE, 0.12f * hov.get(now)),
                Skin.BLACK, 0.08f * dn.get(now));
        g.pushTranslate(x, y + ty.get(now));
        g.frame(0, 0, w, capH, Skin.OL);
        g.rect(0, 0, w, capH, fc);
        g.rect(0, 0, w, 2, hl);
        g.rect(0, capH - 1, w, 1, 0x38000000);
        if (sheen) sweep(g, capH, sheenT.get(now)); // over the slab only — lip stays a plain shadow
        g.rim(0, 0, w, capH);
        // label with drop shadow, nudged right when an icon takes the left gutter
        final int fs = c.sz.fs;
        final float lineH = fs * 1.2f;
        final float tw = g.width(face, label, fs);
        // The text shifts by half of iconPad only when there is both an icon and a label. An
        // icon-only button keeps the centre.
        final float ix = icon != null && !label.isEmpty() ? iconPad / 2f : 0;
        g.text(face, label, (w - tw) / 2f + ix, (capH - lineH) / 2f + 0.316f * fs - 1,
                fs, Skin.TXT, true);
        if (icon != null) icon.accept(g); // after the text: the glyph sits on top
        g.pop();
        g.alpha = prev;
    }

    /**
     * The sheen — a white band on a slanted axis sweeps across the slab.
     */
    private void sweep(Gfx g, int capH, float t) {
        // At rest (t at 0 or 1) nothing is drawn, so an idle slab has no band.
        if (t <= 0.001f || t >= 0.999f) return;
        final float maxA = 81.6f; // peak alpha
        float bandW = 0.624f * w;
        // The centre runs from -0.78w to 1.78w, and the band's half-width is 0.312w. At both ends
        // the whole band is therefore off the slab.
        float centre = -0.78f * w + t * 2.56f * w;
        // There are at least 6 columns. For example, w = 100 gives a band of 62.4 and 20 columns,
        // each about 3 px.
        int steps = Math.max(6, (int) (bandW / 3));
        for (int i = 0; i < steps; i++) {
            float u = (i + 0.5f) / steps;                 // 0..1 across the band
            float peak = 1f - Math.abs(u - 0.5f) * 2f;   // tent profile
            int al = Math.round(maxA * peak);
            if (al <= 0) continue;
            float x0 = centre - bandW / 2f + u * bandW;
            for (int py = 2; py < capH - 1; py++) {       // slanted band
                // Each pixel row shifts 0.176 px per row from the vertical middle, which slants
                // the band.
                int xs = Math.round(x0 + (py - capH / 2f) * 0.176f);
                int xe = xs + Math.max(1, Math.round(bandW / steps));
                // Columns are clamped to the slab. A column pushed wholly outside collapses to
                // zero width and is skipped.
                xs = Math.max(0, Math.min(w, xs));
                xe = Math.max(0, Math.min(w, xe));
                if (xe > xs) g.fill(xs, py, xe, py + 1, (al << 24) | 0xFFFFFF);
            }
        }
    }

    @Override public boolean mouseDown(Ctx c, int mx, int my, int button) {
        // A press registers even when disabled, but the sink and darken are gated on enabled and
        // no click fires.
        if (button != 0 || !hovered(c)) return false;
        down = true; // press-sink + darken animate; click fires on release
        return true;
    }

    @Override public void mouseUp(Ctx c, int mx, int my, int button) {
        if (!down) return;
        down = false;
        // The click fires only if the release lands inside the button, so dragging off before
        // releasing cancels it.
        if (enabled && contains(mx, my)) {
            Gfx.click();
            onClick.run();
        }
    }

    @Override public boolean key(Ctx c, int key, int mods) {
        if (key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_SPACE) return false;
        // A key fires at once, without the press-sink animation.
        Gfx.click();
        onClick.run();
        return true;
    }

}
