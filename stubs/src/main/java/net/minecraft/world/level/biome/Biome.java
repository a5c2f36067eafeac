// Stand-in for Minecraft's Biome: only its tint colours; the stand-in world is plains throughout.
package net.minecraft.world.level.biome;

public record Biome(int foliageColor, int grassColor) {
    public static final Biome PLAINS = new Biome(0xFF77AB2F, 0xFF91BD59);

    public int getFoliageColor() { return foliageColor; }
    public int getGrassColor(double x, double z) { return grassColor; }
}
