// Stand-in for Minecraft's SkyLightSectionStorage: sky light per section, read from the level's plain sky
// light (BlockStorage.sky); a section that is open sky throughout stores no layer and reads 15.
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockStorage;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;

import org.jspecify.annotations.Nullable;

public class SkyLightSectionStorage extends LayerLightSectionStorage<SkyLightSectionStorage.SkyDataLayerStorageMap> {
    private final BlockStorage blocks;

    public SkyLightSectionStorage(BlockStorage blocks) {
        super(LightLayer.SKY, new SkyDataLayerStorageMap(new Long2ObjectOpenHashMap<>()));
        this.blocks = blocks;
    }

    @Override
    protected @Nullable DataLayer compute(long section) {
        int x0 = SectionPos.x(section) << 4, y0 = SectionPos.y(section) << 4, z0 = SectionPos.z(section) << 4;
        DataLayer layer = new DataLayer(15);
        boolean open = true;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++) {
                    int v = blocks.sky(pos.set(x0 + x, y0 + y, z0 + z));
                    if (v == 15) continue;
                    layer.set(x, y, z, v);
                    open = false;
                }
        return open ? null : layer;
    }

    public int getLightValue(BlockPos pos) {
        DataLayer layer = getDataLayer(SectionPos.blockToSection(pos.asLong()), false);
        return layer == null ? 15 : layer.get(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** A block changed: its section and every one below it in the column are computed again. */
    void checkBlock(BlockPos pos) {
        for (int sy = pos.getY() >> 4; sy >= BlockStorage.MIN_Y >> 4; sy--)
            invalidate(SectionPos.asLong(pos.getX() >> 4, sy, pos.getZ() >> 4));
    }

    public static final class SkyDataLayerStorageMap extends DataLayerStorageMap<SkyDataLayerStorageMap> {
        SkyDataLayerStorageMap(Long2ObjectOpenHashMap<DataLayer> map) { super(map); }

        @Override
        public SkyDataLayerStorageMap copy() { return new SkyDataLayerStorageMap(map.clone()); }
    }
}
