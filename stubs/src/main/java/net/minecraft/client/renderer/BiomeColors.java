// Stand-in for Minecraft's BiomeColors: the foliage and grass colour resolvers.
package net.minecraft.client.renderer;

import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.biome.Biome;

public final class BiomeColors {
    public static final ColorResolver FOLIAGE_COLOR_RESOLVER = (biome, x, z) -> biome.getFoliageColor();
    public static final ColorResolver GRASS_COLOR_RESOLVER = Biome::getGrassColor;

    private BiomeColors() {}
}
