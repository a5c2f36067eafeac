// Stand-in for Minecraft's HeaderAndFooterLayout: a screen split into a header band (33 px unless set), the
// contents and a footer band (33 px). Header and footer elements are centred in their band, contents are
// centred across the screen at the top of theirs.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HeaderAndFooterLayout implements Layout {
    public static final int DEFAULT_HEADER_AND_FOOTER_HEIGHT = 33;
    private final Screen screen;
    private final List<LayoutElement> header = new ArrayList<>(), contents = new ArrayList<>(), footer = new ArrayList<>();
    private int headerHeight = DEFAULT_HEADER_AND_FOOTER_HEIGHT, footerHeight = DEFAULT_HEADER_AND_FOOTER_HEIGHT;

    public HeaderAndFooterLayout(Screen screen) { this.screen = screen; }

    public <T extends LayoutElement> T addToHeader(T e) { header.add(e); return e; }
    public <T extends LayoutElement> T addToContents(T e) { contents.add(e); return e; }
    public <T extends LayoutElement> T addToFooter(T e) { footer.add(e); return e; }

    public void addTitleHeader(Component title, Font font) { addToHeader(new StringWidget(title, font)); }

    public void setHeaderHeight(int h) { headerHeight = h; }
    public int getHeaderHeight() { return headerHeight; }
    public int getContentHeight() { return screen.height - headerHeight - footerHeight; }

    @Override public void arrangeElements() {
        int w = screen.width;
        band(header, 0, headerHeight, w, true);
        // Contents start right at the header's bottom edge here; Minecraft's layout places them 30
        // px lower unless that would push them into the footer.
        band(contents, headerHeight, getContentHeight(), w, false);
        band(footer, screen.height - footerHeight, footerHeight, w, true);
    }

    private static void band(List<LayoutElement> es, int top, int h, int w, boolean middle) {
        for (LayoutElement e : es) {
            if (e instanceof Layout l) l.arrangeElements();
            Layout.place(e, (w - e.getWidth()) / 2, middle ? top + (h - e.getHeight()) / 2 : top);
        }
    }

    @Override public void visitWidgets(Consumer<AbstractWidget> v) {
        for (var l : List.of(header, contents, footer)) for (LayoutElement e : l) e.visitWidgets(v);
    }

    @Override public int getX() { return 0; }
    @Override public int getY() { return 0; }
    @Override public void setX(int x) {}
    @Override public void setY(int y) {}
    @Override public int getWidth() { return screen.width; }
    @Override public int getHeight() { return screen.height; }
}
