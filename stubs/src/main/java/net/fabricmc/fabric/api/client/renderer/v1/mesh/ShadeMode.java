// Stand-in for Fabric's ShadeMode.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

public enum ShadeMode { VANILLA, ENHANCED }
