// Stand-in for Minecraft's Brightness: block and sky light (0-15).
package net.minecraft.util;

public record Brightness(int block, int sky) {
    public static final Brightness FULL_BRIGHT = new Brightness(15, 15);

    public int pack() {
        return LightCoordsUtil.pack(block, sky);
    }

    public static Brightness unpack(int packed) {
        return new Brightness(LightCoordsUtil.block(packed), LightCoordsUtil.sky(packed));
    }
}
