// Stand-in for Minecraft's OptionsList: an options screen's scrolling list. A row is a centred header or up
// to two 150 px widgets side by side (25 px a row). An option gets a widget made from its OptionInstance: a
// button cycling through an Enum value set, or a slider over an IntRange (applied on release unless it applies
// immediately; arrow keys step it). Clicks, drags and keys go to the row widget clicked last; the wheel scrolls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Rows are records kept in one list, and place() recomputes every widget's position from the
 * scroll offset before each draw and each click, so a widget's stored position is only current
 * right after those calls. The scroll offset is kept between zero and the content height (row
 * heights plus 8 px) minus the visible height, and updateSize clamps it again after a resize.
 * findOption returns the widget built at the same index as the option within its row. Unlike
 * Minecraft's OptionsList, which is a scrolling list of entries, this one is a single widget that
 * forwards events to the widgets in its rows.
 */
public class OptionsList extends AbstractWidget {
    private record Entry(int height, @Nullable Component header, List<AbstractWidget> widgets, List<OptionInstance<?>> options) {}

    private final Minecraft minecraft;
    private final List<Entry> entries = new ArrayList<>();
    private double scroll;
    private @Nullable AbstractWidget focusedChild;
    private boolean dragging;

    public OptionsList(Minecraft minecraft, int width, OptionsSubScreen screen) {
        super(0, screen.layout.getHeaderHeight(), width, screen.layout.getContentHeight(), Component.empty());
        this.minecraft = minecraft;
    }

    public void addHeader(Component header) {
        int top = entries.isEmpty() ? 0 : 18;
        entries.add(new Entry(top + 9 + 4, header, List.of(), List.of()));
    }

    public void addSmall(OptionInstance<?>... options) {
        for (int i = 0; i < options.length; i += 2) {
            List<OptionInstance<?>> os = i + 1 < options.length ? List.of(options[i], options[i + 1]) : List.of(options[i]);
            entries.add(new Entry(25, null, os.stream().map(OptionsList::widget).toList(), os));
        }
    }

    public void addSmall(AbstractWidget left, @Nullable AbstractWidget right) {
        entries.add(new Entry(25, null, right == null ? List.of(left) : List.of(left, right), List.of()));
    }

    public @Nullable AbstractWidget findOption(OptionInstance<?> option) {
        for (Entry e : entries) {
            int i = e.options().indexOf(option);
            if (i >= 0) return e.widgets().get(i);
        }
        return null;
    }

    public void updateSize(int width, HeaderAndFooterLayout layout) {
        setSize(width, layout.getContentHeight());
        setPosition(0, layout.getHeaderHeight());
        scroll(0);
    }

    private void scroll(double by) {
        int content = entries.stream().mapToInt(Entry::height).sum() + 8;
        scroll = Math.clamp(scroll + by, 0, Math.max(0, content - height));
    }

    /** Puts each row's widgets where the scroll shows them. */
    private void place() {
        int y = getY() + 4 - (int) scroll, left = getX() + width / 2 - 155;
        for (Entry e : entries) {
            for (int i = 0; i < e.widgets().size(); i++) e.widgets().get(i).setPosition(left + 160 * i, y);
            y += e.height();
        }
    }

    private List<AbstractWidget> children() { return entries.stream().flatMap(e -> e.widgets().stream()).toList(); }

    private void focus(@Nullable AbstractWidget w) {
        if (focusedChild != null && focusedChild != w) focusedChild.setFocused(false);
        focusedChild = w;
        if (w != null) w.setFocused(true);
    }

    @Override public void setFocused(boolean f) {
        super.setFocused(f);
        if (!f) focus(null);
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        place();
        var font = minecraft.font;
        g.enableScissor(getX(), getY(), getRight(), getBottom());
        int y = getY() + 4 - (int) scroll;
        for (Entry e : entries) {
            if (e.header() != null) g.centeredText(font, e.header(), getX() + width / 2, y + e.height() - 13, 0xFFFFFFFF);
            for (AbstractWidget w : e.widgets()) {
                w.extractRenderState(g, mouseX, mouseY, partialTick);
                if (w.isHovered() && w.getTooltip() != null) g.setTooltipForNextFrame(font, w.getTooltip().message(), mouseX, mouseY);
            }
            y += e.height();
        }
        g.disableScissor();
        int content = entries.stream().mapToInt(Entry::height).sum() + 8;
        if (content > height) {
            int bar = Math.max(32, height * height / content), x = getX() + width / 2 + 164;
            int top = getY() + (int) (scroll * (height - bar) / (content - height));
            g.fill(x, getY(), x + 6, getBottom(), 0xFF000000);
            g.fill(x, top, x + 6, top + bar, 0xFF808080);
        }
    }

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        if (!isMouseOver(e.x(), e.y())) return false;
        place();
        for (AbstractWidget w : children()) {
            if (w.mouseClicked(e, doubleClick)) {
                focus(w);
                dragging = e.button() == 0;
                return true;
            }
        }
        focus(null);
        return false;
    }

    @Override public boolean mouseReleased(MouseButtonEvent e) {
        boolean was = dragging;
        dragging = false;
        return was && focusedChild != null && focusedChild.mouseReleased(e);
    }

    @Override public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        return dragging && focusedChild != null && focusedChild.mouseDragged(e, dx, dy);
    }

    @Override public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        scroll(-scrollY * 10);
        return true;
    }

    @Override public boolean keyPressed(KeyEvent e) { return focusedChild != null && focusedChild.keyPressed(e); }
    @Override public boolean charTyped(CharacterEvent e) { return focusedChild != null && focusedChild.charTyped(e); }

    // ---- the option widgets ------------------------------------------------

    private static AbstractWidget widget(OptionInstance<?> o) {
        @SuppressWarnings("unchecked")
        AbstractWidget w = o.values() instanceof OptionInstance.IntRange r ? new Slider((OptionInstance<Integer>) o, r) : new Cycle<>(o);
        w.setTooltip(o.tooltip());
        return w;
    }

    /** Steps to the option's next value on each press, wrapping around. */
    private static final class Cycle<T> extends AbstractButton {
        private final OptionInstance<T> option;

        Cycle(OptionInstance<T> option) {
            super(0, 0, 150, 20, option.toString(option.get()));
            this.option = option;
        }

        /**
         * Only an Enum value set cycles here, and only forward; any other value set makes a press
         * do nothing. Minecraft's CycleButton steps backward while Shift is held.
         */
        @Override public void onPress() {
            if (!(option.values() instanceof OptionInstance.Enum<T> en)) return;
            List<T> vs = en.values();
            option.set(vs.get((vs.indexOf(option.get()) + 1) % vs.size()));
            setMessage(option.toString(option.get()));
            setTooltip(option.tooltip());
        }

        @Override protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            extractDefaultSprite(g);
            extractDefaultLabel(g);
        }
    }

    /** A track with an 8 px handle; the value follows the mouse while held. */
    private static final class Slider extends AbstractWidget {
        private final OptionInstance<Integer> option;
        private final OptionInstance.IntRange range;
        private int shown;

        Slider(OptionInstance<Integer> option, OptionInstance.IntRange range) {
            super(0, 0, 150, 20, option.toString(option.get()));
            this.option = option;
            this.range = range;
            shown = option.get();
        }

        private void show(int v, boolean apply) {
            shown = Math.clamp(v, range.minInclusive(), range.maxInclusive());
            setMessage(option.toString(shown));
            if (!apply) return;
            option.set(shown);
            setTooltip(option.tooltip());
        }

        private void follow(double mx) {
            double f = Math.clamp((mx - getX() - 4) / (width - 8), 0.0, 1.0);
            show(range.minInclusive() + (int) Math.round(f * (range.maxInclusive() - range.minInclusive())), range.applyValueImmediately());
        }

        @Override public void onClick(MouseButtonEvent e, boolean doubleClick) { follow(e.x()); }
        @Override protected void onDrag(MouseButtonEvent e, double dx, double dy) { follow(e.x()); }
        @Override public void onRelease(MouseButtonEvent e) { show(shown, true); }

        @Override public boolean keyPressed(KeyEvent e) {
            int step = e.key() == GLFW.GLFW_KEY_LEFT ? -1 : e.key() == GLFW.GLFW_KEY_RIGHT ? 1 : 0;
            if (!isActive() || step == 0) return false;
            show(shown + step, true);
            return true;
        }

        @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY(), span = range.maxInclusive() - range.minInclusive();
            int hx = x + (span == 0 ? 0 : (shown - range.minInclusive()) * (width - 8) / span);
            g.fill(x, y, x + width, y + height, 0xFF000000);
            g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF2C2C2C);
            g.fill(hx, y, hx + 8, y + height, 0xFF000000);
            g.fill(hx + 1, y + 1, hx + 7, y + height - 1, !active ? 0xFF404040 : isHovered() || isFocused() ? 0xFFA0A0A0 : 0xFF6F6F6F);
            if (isHovered() || isFocused()) g.outline(x, y, width, height, 0xFFFFFFFF);
            g.centeredText(Minecraft.getInstance().font, getMessage(), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
    }
}
