package io.github.evmefen.profetsettings;

import org.lwjgl.glfw.GLFW;

/**
 * Reset button drawn as a circular-arrow glyph. It brightens, grows and
 * nudges left on hover, and pops briefly when it appears.
 */
public final class ResetArrow extends Widget {
    public Runnable onClick = () -> {};

    private final Motion.Tween hover = new Motion.Tween(0f);
    // Rests slightly dimmed; full brightness on hover.
    private final Motion.Tween light = new Motion.Tween(0.85f);
    /**
     * -1 means no pop is running. Any value of 0 or more is the pop's start time.
     */
    private double popAt = -1;

    public void appear(double now) { popAt = now; }   // starts the pop

    @Override public boolean focusable() { return true; }
    @Override public void render(Gfx g, Ctx c) {
        if (!visible) return;
        boolean over = hovered(c);
        hover.to(over ? 1 : 0, 200, Motion.SOFT, c.now);
        light.to(over ? 1 : 0.85f, 120, Motion.LINEAR, c.now);

        // Pop: scale up to 1.35 over the first 60%, then settle to 1 (260ms).
        float s = 1f;
        if (popAt >= 0) {
            // Scale runs from 0 and peaks at 1.35 at a=0.6, then settles: a=0.3 gives 0.675, a=0.8
            // gives 1.175, a=1 gives 1.
            float a = Motion.progress(popAt, 260, c.now);
            if (a >= 1) { popAt = -1; }
            else s = a < 0.6f ? a / 0.6f * 1.35f : 1.35f - 0.35f * ((a - 0.6f) / 0.4f);
        }
        // Scale about the centre; hover adds 10% and shifts the glyph left.
        float cx = x + w / 2f, cy = y + h / 2f;
        // Alpha is restored below so the dimming does not leak into later drawing.
        float prev = g.alpha;
        g.alpha = prev * light.get(c.now);
        g.pushScale(cx, cy, s * (1f + 0.1f * hover.get(c.now)), s * (1f + 0.1f * hover.get(c.now)));
        // Draws the 16×16 glyph centred at (cx, cy), moved up to 1.5px left at full hover.
        g.undo(cx - 8f - 1.5f * hover.get(c.now), cy - 8f);
        g.pop();
        g.alpha = prev;
    }
    @Override public boolean mouseDown(Ctx c, int mx, int my, int b) {
        // Only the primary button (0) triggers the reset.
        if (visible && b == 0 && hovered(c)) { Gfx.click(); onClick.run(); return true; }
        return false;
    }
    @Override public boolean key(Ctx c, int k, int mods) {
        if (k != GLFW.GLFW_KEY_ENTER && k != GLFW.GLFW_KEY_SPACE) return false;
        onClick.run(); return true;
    }
}
