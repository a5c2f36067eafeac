// Stand-in for Minecraft's LevelLightEngine (the client's): sky light kept per section in a
// SkyLightSectionStorage; block light read straight from the level's plain block light.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockStorage;
import net.minecraft.world.level.LightLayer;

public class LevelLightEngine {
    private final SkyLightSectionStorage skyStorage;
    private final LayerLightEventListener sky, block;

    public LevelLightEngine(BlockStorage blocks) {
        skyStorage = new SkyLightSectionStorage(blocks);
        sky = skyStorage::getLightValue;
        block = blocks::block;
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        return layer == LightLayer.SKY ? sky : block;
    }

    /** A block changed at pos: the sky light it can shade is computed again. */
    public void checkBlock(BlockPos pos) {
        skyStorage.checkBlock(pos);
    }

    /** Publishes what changed to the readers. */
    public int runLightUpdates() {
        skyStorage.swapSectionMap();
        return 0;
    }
}
