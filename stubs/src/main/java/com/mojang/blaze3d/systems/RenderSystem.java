// Stand-in for Mojang's RenderSystem: holds the device once the client has made one.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    private static volatile GpuDevice device;

    public static void initRenderer(GpuDevice d) { device = d; }

    /** The device, or null before the client started. */
    public static GpuDevice tryGetDevice() { return device; }
}
