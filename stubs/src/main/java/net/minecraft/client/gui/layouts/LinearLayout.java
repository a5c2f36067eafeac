// Stand-in for Minecraft's LinearLayout: children in a column (or a row) with spacing between them. Across
// the line each child sits by the default cell setting's alignment within the widest (tallest) child.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public class LinearLayout implements Layout {
    private final boolean vertical;
    private final List<LayoutElement> children = new ArrayList<>();
    private final LayoutSettings defaults = new LayoutSettings();
    private int x, y, width, height, spacing;

    private LinearLayout(boolean vertical) { this.vertical = vertical; }

    public static LinearLayout vertical() { return new LinearLayout(true); }

    public LinearLayout spacing(int s) { spacing = s; return this; }
    public LayoutSettings defaultCellSetting() { return defaults; }

    public <T extends LayoutElement> T addChild(T child) { children.add(child); return child; }

    @Override public void arrangeElements() {
        int across = 0, along = 0;
        for (LayoutElement c : children) {
            if (c instanceof Layout l) l.arrangeElements();
            across = Math.max(across, vertical ? c.getWidth() : c.getHeight());
        }
        for (LayoutElement c : children) {
            int off = Math.round(defaults.xAlignment * (across - (vertical ? c.getWidth() : c.getHeight())));
            if (vertical) Layout.place(c, x + off, y + along);
            else Layout.place(c, x + along, y + off);
            along += (vertical ? c.getHeight() : c.getWidth()) + spacing;
        }
        along = Math.max(0, along - spacing);
        width = vertical ? across : along;
        height = vertical ? along : across;
    }

    @Override public void visitWidgets(Consumer<AbstractWidget> v) { for (LayoutElement c : children) c.visitWidgets(v); }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    /**
     * This only records x. Minecraft's layouts also shift their children by the same amount, which
     * here Layout.place does by arranging again.
     */
    @Override public void setX(int x) { this.x = x; }
    @Override public void setY(int y) { this.y = y; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
}
