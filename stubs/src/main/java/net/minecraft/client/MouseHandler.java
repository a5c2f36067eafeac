// Stand-in for Minecraft's MouseHandler: the pointer in GUI pixels, and button, move, drag and scroll
// delivery to the open screen as vanilla does it (a second press within 250 ms is a double click).
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

/**
 * Takes positions already in GUI pixels and plain button, press and modifier arguments.
 * Minecraft's MouseHandler instead receives GLFW window callbacks in window pixels and scales them
 * to the GUI itself.
 */
public final class MouseHandler {
    private final Minecraft minecraft;
    private double x, y;
    private int held = -1, heldMods, lastButton = -1;
    private long lastPress;

    MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public double x() { return x; }
    public double y() { return y; }

    public void onMove(double guiX, double guiY) {
        double dx = guiX - x, dy = guiY - y;
        x = guiX;
        y = guiY;
        Screen s = minecraft.gui.screen();
        if (s == null) return;
        s.mouseMoved(x, y);
        if (held >= 0) s.mouseDragged(new MouseButtonEvent(x, y, new MouseButtonInfo(held, heldMods)), dx, dy);
    }

    public void onButton(int button, boolean press, int modifiers) {
        MouseButtonEvent e = new MouseButtonEvent(x, y, new MouseButtonInfo(button, modifiers));
        Screen s = minecraft.gui.screen();
        if (press) {
            long now = System.currentTimeMillis();
            boolean twice = button == lastButton && now - lastPress < 250;
            lastButton = button;
            lastPress = now;
            held = button;
            heldMods = modifiers;
            if (s != null) s.mouseClicked(e, twice);
        } else {
            if (button == held) held = -1;
            if (s != null) s.mouseReleased(e);
        }
    }

    public void onScroll(double scrollX, double scrollY) {
        Screen s = minecraft.gui.screen();
        if (s != null) s.mouseScrolled(x, y, scrollX, scrollY);
    }
}
