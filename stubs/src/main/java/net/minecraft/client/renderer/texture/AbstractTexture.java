// Stand-in for Minecraft's AbstractTexture: a texture the GUI raster can read pixels from.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public abstract class AbstractTexture implements AutoCloseable {
    /** The pixels drawn for this texture. */
    public abstract NativeImage getPixels();

    @Override public void close() {}
}
