// Stand-in for Minecraft's BlockModelLighter: the packed light tesselation reads, cached per thread by position
// while caching is enabled.
package net.minecraft.client.renderer.block;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;

public final class BlockModelLighter {
    private static final ThreadLocal<Long2IntOpenHashMap> CACHE = new ThreadLocal<>();

    private BlockModelLighter() {}

    public static void enableCaching() {
        if (CACHE.get() == null) CACHE.set(new Long2IntOpenHashMap());
    }

    public static void clearCache() {
        CACHE.remove();
    }

    /** The packed light at a position. */
    public static int getLightCoords(BlockAndTintGetter level, BlockPos pos) {
        Long2IntOpenHashMap cache = CACHE.get();
        if (cache == null) return LightCoordsUtil.getLightCoords(level, pos);
        long key = pos.asLong();
        if (cache.containsKey(key)) return cache.get(key);
        int light = LightCoordsUtil.getLightCoords(level, pos);
        cache.put(key, light);
        return light;
    }
}
