// Stand-in for Mojang's DeviceInfo: what the graphics device says about itself.
package com.mojang.blaze3d.systems;

public record DeviceInfo(String name, String backendName, String driverInfo) {}
