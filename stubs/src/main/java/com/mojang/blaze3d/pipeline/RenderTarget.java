// Stand-in for Mojang's RenderTarget: the last frame painted into it, as an image.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public class RenderTarget {
    public int width, height;
    private volatile BufferedImage image;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public BufferedImage image() { return image; }

    public void setImage(BufferedImage frame) {
        image = frame;
        width = frame.getWidth();
        height = frame.getHeight();
    }
}
