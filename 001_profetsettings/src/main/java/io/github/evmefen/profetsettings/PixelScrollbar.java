/*
 * Draws a vertical scrollbar from the contentH, viewH and scroll fields set by its owner, and
 * reports each new offset through onScroll while dragging. A press on the thumb keeps the grab
 * offset, a press on the track centres the thumb on the pointer, and mouseUp ends the drag. When
 * the content fits the view, nothing is drawn or handled.
 */
package io.github.evmefen.profetsettings;

import java.util.function.Consumer;

/** Pixel-style vertical scrollbar with a draggable thumb. */
public final class PixelScrollbar extends Widget {
    public float contentH, viewH, scroll;
    public Consumer<Float> onScroll = s -> {};

    private boolean dragging;
    private float grab; // offset within the thumb where the drag started
    private final Motion.Tween hov = new Motion.Tween(0);

    private int thumbH() {
        // Thumb height scales with the visible fraction but never drops below 28px; for example
        // h=200, viewH=100, contentH=400 gives 50.
        return Math.max(28, Math.round(h * Math.min(1f, viewH / Math.max(1f, contentH))));
    }

    private float maxScroll() {
        return Math.max(0, contentH - viewH);
    }

    private int thumbY() {
        float m = maxScroll();
        // Maps scroll in 0..maxScroll onto the track travel h - thumbH; with nothing to scroll the
        // thumb sits at the top.
        return y + (m <= 0 ? 0 : Math.round(scroll / m * (h - thumbH())));
    }

    @Override
    public void render(Gfx g, Ctx c) {
        if (contentH <= viewH + 0.5f) return; // no scroll needed
        g.rect(x, y, 1, h, Skin.BLACK); // left border
        g.rect(x + 1, y, w - 3, h, Skin.rgb(0x161718)); // track
        g.rect(x + w - 2, y, 2, h, Skin.rgb(0x3B3C40)); // edge highlight

        int ty = thumbY();
        int th = thumbH();
        boolean over = !c.blocked && c.mx >= x && c.mx < x + w && c.my >= ty && c.my < ty + th;
        // Hover eases over 100ms and blends the resting thumb colours below.
        hov.to(over ? 1f : 0f, 100, Motion.LINEAR, c.now);
        float hv = hov.get(c.now);

        int top, mid, bot;
        if (dragging) { // dragging uses the current accent
            top = Skin.accent.ah(); mid = Skin.accent.af(); bot = Skin.accent.as();
        } else {
            top = Skin.mix(Skin.rgb(0xA8A29D), Skin.rgb(0xBDB7B2), hv);
            mid = Skin.mix(Skin.rgb(0x716B68), Skin.rgb(0x85807C), hv);
            bot = Skin.mix(Skin.rgb(0x3A3634), Skin.rgb(0x4A4542), hv);
        }
        int tx = x + 1, tw = w - 1;
        g.rect(tx, ty + 1, tw, th - 2, Skin.OL);
        g.rect(tx + 1, ty + 2, tw - 2, th - 4, mid);        // thumb fill
        g.rect(tx + 1, ty + 2, tw - 2, 2, top);             // highlight (top 2px)
        g.rect(tx + 1, ty + th - 2 - 3, tw - 2, 3, bot);    // shadow strip at the bottom
    }

    @Override
    public boolean mouseDown(Ctx c, int mx, int my, int button) {
        if (button != 0 || contentH <= viewH + 0.5f || c.blocked || !contains(mx, my)) return false;
        int ty = thumbY();
        int th = thumbH();
        if (my >= ty && my < ty + th) grab = my - ty; // press on thumb → drag preserving grab point
        else { grab = th / 2f; moveTo(my); }          // press on track → jump thumb center to click
        dragging = true;
        return true;
    }

    private void moveTo(int my) {
        // Inverts thumbY: the pointer minus grab is the thumb top, divided by travel; Math.max(1,
        // ...) avoids dividing by zero when the thumb fills the track.
        float f = (my - y - grab) / Math.max(1, h - thumbH());
        // Clamping pins the offset when the pointer leaves either end of the track.
        this.scroll = Math.max(0, Math.min(maxScroll(), f * maxScroll()));
        onScroll.accept(scroll);
    }

    @Override
    public void mouseDrag(Ctx c, int mx, int my) {
        if (dragging) moveTo(my);
    }

    @Override
    public void mouseUp(Ctx c, int mx, int my, int button) {
        // Cleared on any release, whichever button it was.
        dragging = false;
    }
}
