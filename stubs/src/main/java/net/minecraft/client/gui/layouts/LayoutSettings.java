// Stand-in for Minecraft's LayoutSettings: a cell's alignment across the layout (0 left, 0.5 centre, 1 right).
package net.minecraft.client.gui.layouts;

public final class LayoutSettings {
    float xAlignment;

    public LayoutSettings alignHorizontallyCenter() { xAlignment = 0.5f; return this; }
}
