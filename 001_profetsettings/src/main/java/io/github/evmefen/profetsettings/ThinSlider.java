package io.github.evmefen.profetsettings;

import java.util.function.IntConsumer;

import org.lwjgl.glfw.GLFW;

/**
 * Thin slider: a recessed 6 px track with a draggable 10×20 raised knob (same
 * {@link Gfx#raised} body as a button). The fill and knob ease toward the value when it changes
 * and snap to it while dragging. The knob lifts on hover and scales up on grab.
 */
public final class ThinSlider extends Widget {
    public int min, max, value;
    public IntConsumer onChange = v -> {};
    private final Motion.Tween valueAnim = new Motion.Tween(0f); // normalized, drives fill + knob
    private final Motion.Tween hoverAnim = new Motion.Tween(0f);
    private final Motion.Tween dragAnim = new Motion.Tween(0f);
    private boolean dragging, init;

    @Override public boolean focusable() { return true; }

    /**
     * This neither clamps the value nor fires onChange.
     */
    public void set(int v) { value = v; }

    /** Normalized position of {@link #value} within [{@link #min},{@link #max}] — 0 leftmost, 1
     *  rightmost. A degenerate range (max == min) pins to 0. */
    private float frac() { return max == min ? 0f : (float) (value - min) / (max - min); }

    @Override
    public void render(Gfx g, Ctx c) {
        double now = c.now;
        // The first frame jumps straight to the value so the knob does not slide in from the left
        // edge.
        if (!init) { init = true; valueAnim.jump(frac()); }
        // While dragging, the knob tracks the pointer exactly; otherwise it eases over 90 ms.
        if (dragging) valueAnim.jump(frac());
        else valueAnim.to(frac(), 90, Motion.LINEAR, now);
        hoverAnim.to(hovered(c) || dragging ? 1f : 0f, 120, Motion.SOFT, now);
        dragAnim.to(dragging ? 1f : 0f, 120, Motion.SOFT, now);

        float prev = g.alpha;
        // Disabled sliders draw at half alpha, and prev restores the caller's alpha afterwards.
        if (!enabled) g.alpha *= 0.5f;

        Skin.Accent a = Skin.accent;
        int ty = y + 7;                     // 6 px track, centered on the 20 px knob
        g.frame(x, ty, w, 6, dragging ? a.ah() : Skin.BLACK);
        g.rect(x, ty, w, 6, Skin.IN_BG);
        g.rect(x, ty, w, 2, Skin.IN_TOP);   // recessed light well
        g.rect(x, ty + 4, w, 2, Skin.IN_BOT);

        int fw = Math.round(valueAnim.get(now) * w);
        if (fw > 0) {
            g.rect(x, ty, fw, 6, a.af());
            g.rect(x, ty, fw, 2, a.ah());
        }

        // The knob travels over w - 10 so its 10 px body stays inside the track.
        float hx = x + valueAnim.get(now) * (w - 10);
        float d = dragAnim.get(now), hv = hoverAnim.get(now);
        float sx = 1f + 0.18f * d, sy = 1f + 0.12f * hv + 0.08f * d;  // grip grows (x), lifts (y)
        // Scaling is around the knob centre, so growth is symmetric.
        g.pushScale(hx + 5, y + 10, sx, sy);
        g.raised(Math.round(hx), y, 10, 20, Skin.mix(Skin.KNOB, Skin.WHITE, d), Skin.KNOB_HL, Skin.KNOB_SH, 3);
        g.rim(Math.round(hx), y, 10, 20);
        g.pop();
        g.alpha = prev;
    }

    private void slideTo(int mx) {
        // The -5 centres the knob under the pointer, e.g. with w = 110, x + 5 maps to 0 and x +
        // 105 maps to 1.
        float f = Math.max(0f, Math.min(1f, (float) (mx - x - 5) / (w - 10)));
        // onChange fires only when the rounded value actually changes.
        int v = Math.round(min + f * (max - min));
        if (v != value) { value = v; onChange.accept(v); }
    }

    @Override
    public boolean mouseDown(Ctx c, int mx, int my, int button) {
        if (button == 0 && enabled && hovered(c)) { dragging = true; slideTo(mx); return true; }
        return false;
    }

    @Override public void mouseDrag(Ctx c, int mx, int my) { if (dragging) slideTo(mx); }

    @Override public void mouseUp(Ctx c, int mx, int my, int button) { dragging = false; }

    @Override
    public boolean key(Ctx c, int key, int mods) {
        int n = value;
        switch (key) {
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_DOWN -> n--;
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_UP -> n++;
            case GLFW.GLFW_KEY_HOME -> n = min;
            case GLFW.GLFW_KEY_END -> n = max;
            default -> { return false; }
        }
        // Keys step by one within [min, max]. At either end the key is still consumed, even though
        // the value stays put.
        n = Math.max(min, Math.min(max, n));
        if (n != value) { value = n; onChange.accept(n); }
        return true;
    }
}
