// Stand-in for Minecraft's Screen: a titled set of widgets sized to the GUI. It hands mouse and key events to
// its children as vanilla's container does (the focused child gets keys and drags) and draws its background,
// its widgets and the hovered widget's tooltip.
package net.minecraft.client.gui.screens;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * init(Minecraft, int, int) has to run before any drawing or input, because it sets minecraft and
 * font. Its first call builds the widgets through init(), and later calls go through
 * repositionElements, which by default rebuilds them. The children and renderables lists are kept
 * in step by addRenderableWidget, removeWidget and clearWidgets, and fabric_getButtons is a live
 * view over children. The focused child and the dragging flag decide where releases, drags and
 * keys go.
 */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging, initialized;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Sizes the screen and builds its widgets (the first time) or repositions them, then fires Fabric's
     *  ScreenEvents.AFTER_INIT as Fabric API's mixin does. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (initialized) repositionElements();
        else rebuildWidgets();
        initialized = true;
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    protected void repositionElements() { rebuildWidgets(); }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused((GuiEventListener) null);
        init();
    }

    /** Fabric API's Screens.getButtons: the widgets among the children, live; adding one adds it to the screen. */
    public List<AbstractWidget> fabric_getButtons() {
        return new AbstractList<>() {
            private List<AbstractWidget> now() {
                return children.stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
            }
            @Override public AbstractWidget get(int i) { return now().get(i); }
            @Override public int size() { return now().size(); }
            @Override public void add(int i, AbstractWidget w) { addRenderableWidget(w); }
            @Override public AbstractWidget remove(int i) { AbstractWidget w = get(i); removeWidget(w); return w; }
        };
    }

    public void resize(int width, int height) { init(minecraft, width, height); }

    protected void init() {}
    public void added() {}
    public void removed() {}
    public void tick() {}
    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.gui.setScreen(null); }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        // A widget goes only into renderables and children here; Minecraft's Screen also registers
        // it as a narratable.
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener l) {
        children.remove(l);
        if (l instanceof Renderable r) renderables.remove(r);
        if (focused == l) focused = null;
    }

    protected void clearWidgets() { children.clear(); renderables.clear(); }

    public List<? extends GuiEventListener> children() { return children; }

    public List<Renderable> renderables() { return renderables; }

    public void setFocused(GuiEventListener l) {
        if (focused != null && focused != l) focused.setFocused(false);
        focused = l;
        if (l != null) l.setFocused(true);
    }

    @Override public void setFocused(boolean f) {}
    @Override public boolean isFocused() { return true; }

    // ---- drawing ---------------------------------------------------------

    /** A frame: background, then (in a new stratum) the screen, then the deferred tooltip. */
    public final void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractBackground(g, mouseX, mouseY, partialTick);
        g.nextStratum();
        extractRenderState(g, mouseX, mouseY, partialTick);
        g.renderDeferredElements();
    }

    /** Blurs what is behind and darkens it. */
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.blurBeforeThisStratum();
        g.fill(0, 0, width, height, 0x80101010);
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) r.extractRenderState(g, mouseX, mouseY, partialTick);
        for (Renderable r : renderables)
            if (r instanceof AbstractWidget w && w.visible && w.isHovered() && w.getTooltip() != null)
                g.setTooltipForNextFrame(font, w.getTooltip().message(), mouseX, mouseY);
    }

    // ---- input -----------------------------------------------------------

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        for (GuiEventListener l : List.copyOf(children)) {
            if (l.mouseClicked(e, doubleClick)) {
                setFocused(l);
                if (e.button() == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override public boolean mouseReleased(MouseButtonEvent e) {
        if (e.button() == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(e);
        }
        return false;
    }

    @Override public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        return focused != null && dragging && e.button() == 0 && focused.mouseDragged(e, dx, dy);
    }

    @Override public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        for (GuiEventListener l : List.copyOf(children))
            if (l.isMouseOver(x, y) && l.mouseScrolled(x, y, scrollX, scrollY)) return true;
        return false;
    }

    /** Escape closes the screen; other keys go to the focused child. */
    @Override public boolean keyPressed(KeyEvent e) {
        if (e.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Other keys reach only the focused child. Tab and the arrow keys do not move focus
        // between widgets here, as they do in Minecraft's Screen.
        return focused != null && focused.keyPressed(e);
    }

    @Override public boolean keyReleased(KeyEvent e) { return focused != null && focused.keyReleased(e); }

    @Override public boolean charTyped(CharacterEvent e) { return focused != null && focused.charTyped(e); }
}
