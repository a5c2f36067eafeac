// Stand-in for Minecraft's KeyEvent: a GLFW key press with its modifiers and the editing shortcuts it means.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    @Override public int input() { return key; }

    /**
     * Control is checked on every OS, while Minecraft takes Command instead on macOS.
     */
    private boolean controlOnly(int k) { return key == k && hasControlDown() && !hasShiftDown() && !hasAltDown(); }

    public boolean isSelectAll() { return controlOnly(GLFW.GLFW_KEY_A); }
    public boolean isCopy() { return controlOnly(GLFW.GLFW_KEY_C); }
    public boolean isCut() { return controlOnly(GLFW.GLFW_KEY_X); }
    public boolean isPaste() { return controlOnly(GLFW.GLFW_KEY_V); }
    public boolean isEscape() { return key == GLFW.GLFW_KEY_ESCAPE; }
    public boolean isConfirmation() { return key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_KP_ENTER; }
}
