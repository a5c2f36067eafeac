// Stand-in for Minecraft's LayerLightEventListener: one light layer's readings.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

@FunctionalInterface
public interface LayerLightEventListener {
    int getLightValue(BlockPos pos);
}
