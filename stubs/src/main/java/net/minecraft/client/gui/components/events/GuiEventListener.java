// Stand-in for Minecraft's GuiEventListener: what a screen or widget can be told by the mouse and keyboard.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    default void mouseMoved(double x, double y) {}
    default boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) { return false; }
    default boolean mouseReleased(MouseButtonEvent e) { return false; }
    default boolean mouseDragged(MouseButtonEvent e, double dx, double dy) { return false; }
    default boolean mouseScrolled(double x, double y, double scrollX, double scrollY) { return false; }
    default boolean keyPressed(KeyEvent e) { return false; }
    default boolean keyReleased(KeyEvent e) { return false; }
    default boolean charTyped(CharacterEvent e) { return false; }
    default boolean isMouseOver(double x, double y) { return false; }
    void setFocused(boolean focused);
    boolean isFocused();
}
