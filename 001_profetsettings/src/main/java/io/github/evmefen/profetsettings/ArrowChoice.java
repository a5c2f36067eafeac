package io.github.evmefen.profetsettings;

import java.util.Map;
import java.util.function.IntConsumer;

import org.lwjgl.glfw.GLFW;

/**
 * A cycling value picker: a tactile {@code <} button, the current option in a recessed display,
 * and a button {@code >}. Clicking an arrow steps one option in that direction; stepping wraps at
 * either end.
 *
 * <p>Each change slides the new option in from the side you stepped and sends the previous one
 * out the other way.</p>
 */
public final class ArrowChoice extends Widget {

    /** Option text to display. Set before rendering. */
    public String[] options = {};
    /** Optional per option glyph texture, drawn left of the label. */
    public String[] icons;
    /** Current option index; wraps modulo {@code options.length}. */
    public int index;
    /** Fired on arrow click or key step with the new index. */
    public IntConsumer onChange = i -> {};

    private final TactileButton left = new TactileButton(), right = new TactileButton();

    /** The option currently displayed; lags {@link #index}, and follows it with a slide. */
    private int shownIndex = -1;
    private int prevIndex;
    /** +1 means the last change stepped forward, so labels travel from the right. */
    private int dir;
    /** Whether the last change came from an arrow or key step, whose side {@link #dir} already holds. */
    private boolean stepped;
    /** When the in flight slide began, or {@code -1} once the label is at rest. */
    private double slideAt = -1.0;

    private static final Map<Character, Integer> ARROW = Map.of('x', Skin.TXT);
    private static final String[] L = {"...x", "..xx", ".xxx", "xxxx", ".xxx", "..xx", "...x"};
    private static final String[] R = {"x...", "xx..", "xxx.", "xxxx", "xxx.", "xx..", "x..."};

    {
        left.onClick = () -> step(-1);
        right.onClick = () -> step(1);
        left.icon = g -> g.px(L, ARROW, (left.w - 8) / 2f, (left.h - Skin.LIP - 14) / 2f, 2);
        right.icon = g -> g.px(R, ARROW, (right.w - 8) / 2f, (right.h - Skin.LIP - 14) / 2f, 2);
    }

    /**
     * Wide enough for the longest label, with a minimum display width of 84 between the two
     * arrow buttons. If icons exist, room for an icon is reserved as well.
     */
    public int preferredWidth(Gfx g, Ctx c) {
        float m = 0;
        for (String o : options) m = Math.max(m, g.width(Gfx.Face.FIVE_B, o, c.sz.fs));
        // Reserves the same icon size plus the 6 px gap that drawLabel places between icon and
        // text.
        if (icons != null) m += iconSize(c.sz.bh) + 6;
        int h = c.sz.bh + 2;
        // Two square buttons of side h, plus 3 px gaps on each side, matching bx and bw in render.
        // Example: bh = 20 gives h = 22. With a 70 px longest label the width is 2*22 + 6 +
        // max(84, 98) = 148.
        return 2 * h + 6 + Math.max(84, (int) Math.ceil(m) + 28);
    }

    public int[] leftCentre() {
        return new int[]{left.x + left.w / 2, left.y + left.h / 2};
    }

    public int[] rightCentre() {
        return new int[]{right.x + right.w / 2, right.y + right.h / 2};
    }

    @Override public boolean focusable() {return true;}

    /** Select an option without firing {@link #onChange}; used to sync when the value arrives from outside. */
    public void set(int i) {
        // Doesn't fire onChange or set dir. The next render sees the new index and slides it in
        // with an inferred direction.
        index = i;
    }

    /** Steps by {@code d} (wrapping) and fires {@link #onChange}; no-op without at least two options. */
    private void step(int d) {
        int n = options.length;
        // With zero or one option, arrows and keys neither change the index nor fire onChange.
        if (n < 2) return;
        // floorMod keeps the result in 0..n-1 when stepping back from 0, e.g. floorMod(-1, 5) = 4.
        index = Math.floorMod(index + d, n);
        dir = d;
        stepped = true;
        onChange.accept(index);
    }

    @Override public void render(Gfx g, Ctx c) {
        int n = options.length;
        // Nothing is drawn, and drawLabel never reads from an empty options array.
        if (n == 0) return;
        double now = c.now;

        // First frame: show the current option without a slide.
        if (shownIndex < 0) shownIndex = index;

        // Options form a ring: wrapping from n-1 to 0 counts as a forward step too.
        // A step keeps its own side: with two options either arrow reaches the other one.
        if (index != shownIndex) {
            prevIndex = shownIndex;
            // A step already set dir, so only changes made outside (set, or index written
            // directly) infer it. One position forward counts as +1, including the wrap: with n =
            // 5, going from 4 to 0 gives 0 - 4 = -4 = 1 - n. Any other change counts as -1.
            // Stepped changes skip this, so with two options the left arrow still slides from the
            // left.
            if (!stepped) dir = (index - shownIndex == 1 || index - shownIndex == 1 - n) ? 1 : -1;
            shownIndex = index;
            slideAt = now;
        }
        // Cleared every frame, so a later outside change falls back to inferring its direction.
        stepped = false;

        float ca = g.alpha;
        // Halves alpha while disabled. The previous value is saved in ca and restored at the end,
        // so the dimming doesn't carry over to whatever draws next.
        if (!enabled) g.alpha *= 0.5f;
        int h = this.h;
        // Button bounds are set here, so mouseDown hit-tests against the layout of the latest
        // frame.
        left.bounds(x, y, h, h);
        right.bounds(x + w - h, y, h, h);
        left.enabled = right.enabled = enabled;
        left.render(g, c);
        right.render(g, c);

        int bx = x + h + 3, bw = w - 2 * h - 6;
        g.recessed(bx, y, bw, h);

        int fs = c.sz.fs;
        float lineH = fs * 1.2f;
        float cy = y + (h - lineH) / 2f + fs * 0.316f;

        // The labels stay inside the display while sliding.
        g.clip(bx + 2, y, bw - 4, h);
        // Once progress reaches 1, slideAt returns to -1 and later frames draw only the resting
        // label.
        float p = Motion.progress(slideAt, 170f, now);
        if (p >= 1) slideAt = -1;
        float e = Motion.SOFT.at(p);
        if (slideAt >= 0) {
            // The previous label slides and fades out while the new one slides and fades in.
            drawLabel(g, prevIndex, bx, bw, cy, fs, -dir * 14 * e, 1 - e);
            drawLabel(g, shownIndex, bx, bw, cy, fs, dir * 14 * (1 - e), e);
        } else {
            drawLabel(g, shownIndex, bx, bw, cy, fs, 0, 1);
        }
        g.unclip();
        g.alpha = ca;
    }

    private static int iconSize(int rowH) {
        return Math.max(8, rowH - 8);
    }

    private void drawLabel(Gfx g, int i, int bx, int bw, float cy, int fs, float dx, float alpha) {
        String text = options[i];
        // Options beyond the end of icons are drawn without an icon.
        String icon = icons != null && i < icons.length ? icons[i] : null;
        float a0 = g.alpha;
        g.alpha *= alpha;
        float tw = g.width(Gfx.Face.FIVE_B, text, fs);
        int isz = iconSize(h);
        float total = icon == null ? tw : isz + 6 + tw;
        // Centres the icon and text as one group, then shifts it by the slide offset.
        float x0 = bx + (bw - total) / 2f + dx;
        if (icon != null) {
            int ix = Math.round(x0);
            int iy = y + (h - isz) / 2;
            // A 1 px black frame around the icon.
            g.rect(ix - 1, iy - 1, isz + 2, isz + 2, Skin.BLACK);
            g.tile(icon, ix, iy, isz);
            x0 += isz + 6;
        }
        g.text(Gfx.Face.FIVE_B, text, x0, cy, fs, Skin.TXT, true);
        g.alpha = a0;
    }

    @Override public boolean mouseDown(Ctx c, int mx, int my, int b) {
        if (!contains(mx, my)) return false;
        // Presses outside the widget are ignored. Otherwise the left button gets the first chance
        // to take the press.
        return left.mouseDown(c, mx, my, b) || right.mouseDown(c, mx, my, b);
    }

    /**
     * Forwarded to both buttons regardless of position, leaving each button to handle its own
     * release.
     */
    @Override public void mouseUp(Ctx c, int mx, int my, int b) {
        left.mouseUp(c, mx, my, b);
        right.mouseUp(c, mx, my, b);
    }

    @Override public boolean key(Ctx c, int key, int mods) {
        // Left and Up step back; Right and Down step forward. The key counts as handled even when
        // the step has no effect.
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_UP) {
            step(-1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_DOWN) {
            step(1);
            return true;
        }
        return false;
    }
}
