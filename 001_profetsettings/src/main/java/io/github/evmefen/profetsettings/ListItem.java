package io.github.evmefen.profetsettings;

import java.util.List;

/**
 * One entry of the scrolling list: measured once per layout, then drawn at
 * its offset. {@link #enterAt} starts the staggered entrance.
 */
public abstract class ListItem {
    /** Offset in the list and measured height, set by the screen and {@link #measure}. */
    public float top, height;
    /** When the entrance began, or -1 once the item is at rest. */
    public double enterAt = -1;
    /** Place in the entrance stagger. */
    public int enterIndex;

    public boolean entering() { return enterAt >= 0; }

    /** Lays the item out for width {@code w} and returns (and keeps) its height. */
    public abstract float measure(Gfx g, Ctx c, int w);

    public abstract void render(Gfx g, Ctx c, int x, float y, int w);

    /** The controls the screen routes input and focus to. */
    public List<Widget> widgets() { return List.of(); }

    /** The setting this item shows, or null. */
    public Setting setting() { return null; }
}
