package io.github.evmefen.profetsettings;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

/** Switch toggle — a well with a knob that slides and squashes on a flip.
 *  The row supplies its own label + description, so this is just the well. */
public final class SwitchToggle extends Widget {
    public boolean value;
    public Consumer<Boolean> onChange = v -> {};
    private final Motion.Tween pos = new Motion.Tween(0f); // knob x slide
    private final Motion.Tween col = new Motion.Tween(0f); // accent blend
    private final Motion.Tween bright = new Motion.Tween(0f); // hover light
    private double squashStart = -1;
    private boolean init;

    @Override public boolean focusable() { return true; }

    /** set from the backing value; the knob squashes if it changed */
    public void set(boolean v, double now) {
        // This is the sync path: onChange is never fired here. An unchanged value returns early,
        // so it does not squash.
        if (v == value) return;
        value = v;
        squashStart = now;
    }

    @Override
    public void render(Gfx g, Ctx c) {
        double now = c.now;
        // The first frame jumps straight to the current value, so an on switch does not slide in
        // from off when the screen opens.
        if (!init) { init = true; pos.jump(value ? 1f : 0f); col.jump(value ? 1 : 0); }
        pos.to(value ? 1f : 0f, 180f, Motion.KNOB, now);
        col.to(value ? 1f : 0f, 100, Motion.SOFT, now);
        bright.to(hovered(c) ? 1f : 0f, 150f, Motion.CAP, now);
        float prev = g.alpha;
        // Alpha is halved while disabled and restored at the end of render.
        if (!enabled) g.alpha *= 0.5f;

        Skin.Accent a = Skin.accent;
        float t = col.get(now); // well and bevels blend towards the accent with it
        float hv0 = Math.max(0f, Math.min(1f, bright.get(now)));

        // the well: tinted by the accent as it turns on, brightened on hover
        g.frame(x, y, w, h, Skin.OL);
        g.rect(x, y, w, h, Skin.mix(Skin.mix(Skin.IN_BG, a.af(), t), Skin.WHITE, 0.07f * hv0));
        // The knob is 22 px wide and travels 24 px. In the 48 px well it goes from x+1 to x+25, so
        // its right edge stays 1 px inside at x+47.
        final int kw = 22, kh = h - 2;
        float kx = x + 1 + pos.get(now) * 24f;
        // squash on impact
        float sq = 1f;
        if (squashStart >= 0) {
            float p = Motion.progress(squashStart, 200f, now);
            if (p >= 1f) squashStart = -1;
            else {
                float e = Motion.EASE_OUT.at(p);
                // The width swells to 1.38x at e = 0.4, then returns to 1. Only the x axis scales.
                sq = e < 0.4f ? 1f + 0.38f * (e / 0.4f) : 1.38f - 0.38f * ((e - 0.4f) / 0.6f);
            }
        }
        // bevels are cut around the knob (with a 1px margin each side)
        int kL = Math.max(x, Math.round(kx) - 1);
        int kR = Math.min(x + w, Math.round(kx) + kw + 1);
        int top = Skin.mix(Skin.IN_TOP, a.as(), t);
        int bot = Skin.mix(Skin.IN_BOT, a.ah(), t);
        g.rect(x, y, kL - x, 2, top);                 // top, left of cut
        g.rect(x, y + h - 2, kL - x, 2, bot);         // bottom, left
        g.rect(kR, y, x + w - kR, 2, top);             // top, right of cut
        g.rect(kR, y + h - 2, x + w - kR, 2, bot);    // bottom, right

        // the knob: raised bevel; hovering brightens the face and its shadow
        g.pushScale(kx + kw / 2f, y + h / 2f, sq, 1f);
        float hv = hv0 * 0.2f;
        g.raised(Math.round(kx), y + 1, kw, kh,
                Skin.mix(Skin.KNOB, Skin.WHITE, hv), Skin.KNOB_HL,
                Skin.mix(Skin.KNOB_SH, Skin.WHITE, hv), Skin.LIP);
        g.rim(Math.round(kx), y + 1, kw, kh);
        g.pop();
        g.alpha = prev;
    }

    private void toggle(double now) {
        Gfx.click();
        value = !value;
        squashStart = now;
        // onChange sees the already-flipped value.
        onChange.accept(value);
    }

    @Override
    public boolean mouseDown(Ctx c, int mx, int my, int button) {
        if (button != 0 || !enabled || !hovered(c)) return false;
        toggle(c.now);
        return true;
    }

    @Override
    public boolean key(Ctx c, int key, int mods) {
        if (key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_SPACE) return false;
        toggle(c.now);
        return true;
    }
}
