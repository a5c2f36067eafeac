// Stand-in for Mojang's TextInputManager: whether native text input (IME) is on, and its area on screen.
package com.mojang.blaze3d.platform;

public final class TextInputManager {
    private boolean active;
    private int x0, y0, x1, y1;

    public void startTextInput() { active = true; }
    public void stopTextInput() { active = false; }
    public void setTextInputArea(int x0, int y0, int x1, int y1) {
        this.x0 = x0; this.y0 = y0; this.x1 = x1; this.y1 = y1;
    }

    public boolean isActive() { return active; }
}
