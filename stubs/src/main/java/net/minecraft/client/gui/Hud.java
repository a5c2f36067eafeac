// Stand-in for Minecraft's Hud: the in-game overlay, drawn unless hidden (F1). The stand-in draws no overlay.
package net.minecraft.client.gui;

public class Hud {
    private boolean isHidden;
}
