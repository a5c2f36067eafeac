// Stand-in for Mojang's Window: a fixed framebuffer size and the GUI scale, with vanilla's auto-scale rule.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width, height;
    private int guiScale = 1, guiScaledWidth, guiScaledHeight;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(calculateScale(0, false));
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }

    public void setGuiScale(int scale) {
        guiScale = scale;
        guiScaledWidth = (int) Math.ceil(width / (double) scale);
        guiScaledHeight = (int) Math.ceil(height / (double) scale);
    }

    /** The largest scale up to {@code setting} (0 = no limit) that leaves at least 320x240 GUI pixels. */
    public int calculateScale(int setting, boolean forceUnicode) {
        int i = 1;
        while (i != setting && i < width && i < height && width / (i + 1) >= 320 && height / (i + 1) >= 240) i++;
        if (forceUnicode && i % 2 != 0) i++;
        return i;
    }
}
