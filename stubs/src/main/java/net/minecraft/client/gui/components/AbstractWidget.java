// Stand-in for Minecraft's AbstractWidget: a box on a screen with a message, hover, focus and a tooltip.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public abstract class AbstractWidget implements Renderable, GuiEventListener, LayoutElement {
    private int x, y;
    protected int width, height;
    private Component message;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    @Override
    public final void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = g.containsPointInScissor(mouseX, mouseY) && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        // After drawing, the game's AbstractWidget shows the widget's tooltip while it is hovered
        // or focused; this stub only stores what setTooltip gives, and nothing here ever draws it.
        extractWidgetRenderState(g, mouseX, mouseY, partialTick);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

    @Override public void visitWidgets(Consumer<AbstractWidget> v) { v.accept(this); }
    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setPosition(int x, int y) { this.x = x; this.y = y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setSize(int w, int h) { width = w; height = h; }
    public int getRight() { return x + width; }
    public int getBottom() { return y + height; }
    public Component getMessage() { return message; }
    public void setMessage(Component m) { message = m; }
    public void setTooltip(Tooltip t) { tooltip = t; }
    public Tooltip getTooltip() { return tooltip; }
    public boolean isHovered() { return isHovered; }
    public boolean isActive() { return visible && active; }
    @Override public void setFocused(boolean f) { focused = f; }
    @Override public boolean isFocused() { return focused; }

    @Override public boolean isMouseOver(double mx, double my) {
        return isActive() && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    protected boolean isValidClickButton(MouseButtonEvent e) { return e.button() == 0; }

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        if (!isActive() || !isValidClickButton(e) || !isMouseOver(e.x(), e.y())) return false;
        playDownSound(Minecraft.getInstance().getSoundManager());
        onClick(e, doubleClick);
        return true;
    }

    @Override public boolean mouseReleased(MouseButtonEvent e) {
        if (!isValidClickButton(e)) return false;
        onRelease(e);
        return true;
    }

    @Override public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        if (!isValidClickButton(e)) return false;
        onDrag(e, dx, dy);
        return true;
    }

    public void onClick(MouseButtonEvent e, boolean doubleClick) {}
    public void onRelease(MouseButtonEvent e) {}
    protected void onDrag(MouseButtonEvent e, double dx, double dy) {}

    public void playDownSound(SoundManager sounds) {
        sounds.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }
}
