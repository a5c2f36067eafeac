// Stand-in for Mojang's NativeImage: ARGB pixels on the heap; PNG read and write through ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    /**
     * useCalloc is ignored here because a Java array always starts zeroed, whereas Mojang's class
     * chooses between zeroed and unzeroed native memory.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not a readable image");
        return of(img);
    }

    public static NativeImage of(BufferedImage img) {
        NativeImage n = new NativeImage(img.getWidth(), img.getHeight(), false);
        img.getRGB(0, 0, n.width, n.height, n.pixels, 0, n.width);
        return n;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /** ARGB. */
    public int getPixel(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    public void setPixel(int x, int y, int argb) {
        check(x, y);
        pixels[y * width + x] = argb;
    }

    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
    }

    public BufferedImage toBufferedImage() {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, width, height, pixels, 0, width);
        return img;
    }

    public void writeToFile(Path file) throws IOException {
        if (!ImageIO.write(toBufferedImage(), "png", file.toFile())) throw new IOException("No PNG writer");
    }

    /**
     * Frees nothing, unlike Mojang's class, which releases its native pixel memory.
     */
    @Override public void close() {}
}
