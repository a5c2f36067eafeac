// Stand-in for Minecraft's ColorResolver: a tint colour from the biome at a point.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

@FunctionalInterface
public interface ColorResolver {
    int getColor(Biome biome, double x, double z);
}
