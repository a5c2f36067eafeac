package io.github.evmefen.vanillatimber.selftest;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.lwjgl.glfw.GLFW;

/**
 * Drives screens the way a real user does, through their mouse, key and character input
 * handlers. Also holds the few version-dependent lookups the self-test needs
 * ({@link #textInput}, {@link #versionName}, {@link #resize}).
 */
final class UiInput {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private UiInput() {}

    /** A left click at a point on the current screen, as the mouse layers see it. */
    static void click(Minecraft mc, int guiX, int guiY) {
        Screen screen = mc.gui.screen();
        // Hover first, the same order a real pointer generates, so widgets that track the
        // cursor see it over the clicked point.
        screen.mouseMoved(guiX, guiY);
        // Left button with no modifier keys held; the same event is reused for the release.
        MouseButtonEvent pressed = new MouseButtonEvent(guiX, guiY, new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0));
        // False marks this as a single click rather than a double click.
        screen.mouseClicked(pressed, false);
        screen.mouseReleased(pressed);
    }

    /** Backs out the way the Escape key does, letting the screen handle it itself. */
    static void escape(Screen screen) {
        // Scancode and modifiers are zero, so the screen sees a bare Escape with no modifier keys.
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0));
    }

    /**
     * Sends one character to the current screen's character handler; no key press is sent with it.
     */
    static void type(Minecraft mc, char ch) {
        mc.gui.screen().charTyped(new CharacterEvent(ch));
    }

    /** Text input into a named field; not implemented on this version and always returns null. */
    static String textInput(Minecraft mc, String field, String text) {
        return null;
    }

    static String versionName() {
        return SharedConstants.getCurrentVersion().name();
    }

    /** Re-derives the GUI size from the window, as a real resize does. */
    static void resize(Minecraft mc) {
        mc.resizeGui();
    }
}
