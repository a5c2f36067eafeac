// Stand-in for Minecraft's BlockAndLightGetter: blocks plus their sky and block light.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndLightGetter extends BlockGetter {
    int getBrightness(LightLayer layer, BlockPos pos);

    default int getRawBrightness(BlockPos pos, int darkening) {
        return Math.max(getBrightness(LightLayer.BLOCK, pos), getBrightness(LightLayer.SKY, pos) - darkening);
    }
}
