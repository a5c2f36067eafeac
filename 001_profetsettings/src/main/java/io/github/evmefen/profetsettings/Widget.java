package io.github.evmefen.profetsettings;

/**
 * Base of the kit's controls: a box in layout pixels that draws itself and
 * takes pointer and key input. Every input hook is a no-op that declines.
 */
public abstract class Widget {
    public int x, y, w, h;
    /**
     * Only hovered() checks this here; input hooks are still called on a hidden widget.
     */
    public boolean visible = true;
    /**
     * Only keyEvent checks this by default, so a subclass's mouse hooks must test it themselves.
     */
    public boolean enabled = true;

    public void bounds(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; }

    /** Half-open: the right and bottom edges are outside. */
    public boolean contains(int mx, int my) { return mx >= x && mx < x + w && my >= y && my < y + h; }

    /** Under the pointer, shown, and not behind the modal. */
    public boolean hovered(Ctx c) { return visible && !c.blocked && contains(c.mx, c.my); }

    /** Whether Tab can land here. */
    public boolean focusable() { return false; }

    public abstract void render(Gfx g, Ctx c);

    /**
     * Returning false lets the caller offer the press to another widget.
     */
    public boolean mouseDown(Ctx c, int mx, int my, int button) { return false; }

    public void mouseDrag(Ctx c, int mx, int my) {}

    public void mouseUp(Ctx c, int mx, int my, int button) {}

    public boolean mouseScroll(Ctx c, int mx, int my, double sy) { return false; }

    public boolean key(Ctx c, int key, int mods) { return false; }

    public boolean typed(Ctx c, int codepoint) { return false; }

    /** A keystroke; plain widgets only need the key and modifiers. A disabled widget takes none. */
    public boolean keyEvent(Ctx c, KeyIn e) { return enabled && key(c, e.key(), e.modifiers()); }
}
