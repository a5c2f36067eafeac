// Stand-in for Minecraft's KeyboardHandler: the clipboard (a string, no system clipboard) and key/character
// delivery to the open screen; Escape with no screen open opens the pause menu.
package net.minecraft.client;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public final class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public String getClipboard() { return clipboard; }

    public void setClipboard(String s) { clipboard = s == null ? "" : s; }

    /** {@code action} is GLFW_PRESS, GLFW_REPEAT or GLFW_RELEASE. */
    public void keyPress(int action, KeyEvent e) {
        Screen s = minecraft.gui.screen();
        if (s == null) {
            if (action == GLFW.GLFW_PRESS && e.isEscape()) minecraft.gui.setScreen(new PauseScreen(true));
        } else if (action == GLFW.GLFW_RELEASE) s.keyReleased(e);
        else s.keyPressed(e);
    }

    public void charTyped(CharacterEvent e) {
        Screen s = minecraft.gui.screen();
        if (s != null) s.charTyped(e);
    }
}
