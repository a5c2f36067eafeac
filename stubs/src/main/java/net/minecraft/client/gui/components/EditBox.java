// Stand-in for Minecraft's EditBox: a one line text field. Typing inserts at the cursor (up to the maximum
// length), with Backspace, Delete, arrows, Home and End (Shift selects) and Ctrl+A/C/X/V on the client's
// clipboard. Drawn as a black box with a grey (focused: white) edge; the text scrolls to keep the cursor shown.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursorPos, highlightPos, displayPos;
    private boolean isEditable = true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }
    /**
     * Unlike the game's EditBox, which runs a filter and then tells its responder about the new
     * value, this stub keeps any string cut to maxLength and notifies no one.
     */
    public void setValue(String s) {
        value = s.length() > maxLength ? s.substring(0, maxLength) : s;
        moveCursorToEnd(false);
    }
    public void setMaxLength(int n) { maxLength = n; if (value.length() > n) setValue(value); }
    public void setEditable(boolean e) { isEditable = e; }
    public void setHint(Component c) { hint = c; }
    public String getHighlighted() { return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos)); }

    public void moveCursorTo(int pos, boolean select) {
        cursorPos = Math.clamp(pos, 0, value.length());
        if (!select) highlightPos = cursorPos;
        int shown = (width - 8) / Font.ADVANCE;
        displayPos = Math.clamp(displayPos, Math.max(0, cursorPos - shown), cursorPos);
    }
    public void moveCursorToStart(boolean select) { moveCursorTo(0, select); }
    public void moveCursorToEnd(boolean select) { moveCursorTo(value.length(), select); }

    /** Replaces the selection with {@code s}, cut to what still fits. */
    public void insertText(String s) {
        // The text is inserted as given, clipboard pastes included, while the game's EditBox first
        // strips characters that chat does not allow.
        int a = Math.min(cursorPos, highlightPos), b = Math.max(cursorPos, highlightPos);
        s = s.substring(0, Math.min(s.length(), maxLength - value.length() + (b - a)));
        value = value.substring(0, a) + s + value.substring(b);
        moveCursorTo(a + s.length(), false);
    }

    private void delete(int dir) {
        if (cursorPos == highlightPos) moveCursorTo(cursorPos + dir, true);
        insertText("");
    }

    @Override public void onClick(MouseButtonEvent e, boolean doubleClick) {
        moveCursorTo(displayPos + (int) Math.round((e.x() - getX() - 4) / Font.ADVANCE), false);
    }

    @Override public boolean charTyped(CharacterEvent e) {
        if (!isActive() || !isFocused() || !isEditable || e.codepoint() < 32 || e.codepoint() == 127) return false;
        insertText(e.codepointAsString());
        return true;
    }

    @Override public boolean keyPressed(KeyEvent e) {
        if (!isActive() || !isFocused()) return false;
        var kb = Minecraft.getInstance().keyboardHandler;
        boolean sel = e.hasShiftDown();
        if (e.isSelectAll()) { moveCursorToEnd(false); highlightPos = 0; }
        else if (e.isCopy()) kb.setClipboard(getHighlighted());
        else if (e.isCut() || e.isPaste()) {
            if (!isEditable) return true;
            if (e.isCut()) kb.setClipboard(getHighlighted());
            insertText(e.isCut() ? "" : kb.getClipboard());
        } else switch (e.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (isEditable) delete(-1); }
            case GLFW.GLFW_KEY_DELETE -> { if (isEditable) delete(1); }
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(sel || cursorPos == highlightPos ? cursorPos - 1 : Math.min(cursorPos, highlightPos), sel);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(sel || cursorPos == highlightPos ? cursorPos + 1 : Math.max(cursorPos, highlightPos), sel);
            case GLFW.GLFW_KEY_HOME -> moveCursorToStart(sel);
            case GLFW.GLFW_KEY_END -> moveCursorToEnd(sel);
            default -> { return false; }
        }
        return true;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), ty = y + (height - 8) / 2;
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        if (value.isEmpty() && hint != null && !isFocused()) { g.text(font, hint, x + 4, ty, 0xFF707070, true); return; }
        String shown = value.substring(displayPos, Math.min(value.length(), displayPos + (width - 8) / Font.ADVANCE));
        int a = Math.clamp(Math.min(cursorPos, highlightPos) - displayPos, 0, shown.length());
        int b = Math.clamp(Math.max(cursorPos, highlightPos) - displayPos, 0, shown.length());
        if (isFocused() && a < b) g.fill(x + 4 + a * Font.ADVANCE, ty - 1, x + 4 + b * Font.ADVANCE, ty + 9, 0xFF0000FF);
        g.text(font, shown, x + 4, ty, isEditable ? 0xFFE0E0E0 : 0xFF707070, true);
        int cx = x + 4 + (cursorPos - displayPos) * Font.ADVANCE;
        // The cursor is a steady bar in this stub; the game's EditBox blinks it.
        if (isFocused() && isEditable) g.fill(cx - 1, ty - 1, cx, ty + 9, 0xFFD0D0D0);
    }
}
