// Stand-in for Minecraft's Layout: an element that places its children (and takes its size from them).
package net.minecraft.client.gui.layouts;

public interface Layout extends LayoutElement {
    void arrangeElements();

    /** Moves a measured element to (x, y), then places its children there. */
    static void place(LayoutElement e, int x, int y) {
        e.setPosition(x, y);
        // Unlike in Minecraft, moving a layout here leaves its children where they were, so it is
        // arranged again at the new spot.
        if (e instanceof Layout l) l.arrangeElements();
    }
}
