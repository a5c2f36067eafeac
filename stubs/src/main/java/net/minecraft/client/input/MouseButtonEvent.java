// Stand-in for Minecraft's MouseButtonEvent: a mouse button at a point in GUI pixels.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {
    public int button() { return buttonInfo.button(); }
    @Override public int input() { return buttonInfo.button(); }
    @Override public int modifiers() { return buttonInfo.modifiers(); }
}
