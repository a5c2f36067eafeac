// Stand-in for Mojang's GpuDevice: here the software raster the GUI is painted with.
package com.mojang.blaze3d.systems;

public final class GpuDevice {
    private final DeviceInfo info;

    public GpuDevice(DeviceInfo info) { this.info = info; }

    public DeviceInfo getDeviceInfo() { return info; }
}
