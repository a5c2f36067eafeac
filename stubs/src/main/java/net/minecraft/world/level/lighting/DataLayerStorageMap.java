// Stand-in for Minecraft's DataLayerStorageMap: a light layer's sections, by SectionPos.asLong().
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.chunk.DataLayer;

import org.jspecify.annotations.Nullable;

public abstract class DataLayerStorageMap<M extends DataLayerStorageMap<M>> {
    protected final Long2ObjectOpenHashMap<DataLayer> map;

    protected DataLayerStorageMap(Long2ObjectOpenHashMap<DataLayer> map) { this.map = map; }

    /** A new map holding the same layers. */
    public abstract M copy();

    public @Nullable DataLayer getLayer(long section) { return map.get(section); }
    public boolean hasLayer(long section) { return map.containsKey(section); }
    public void setLayer(long section, DataLayer layer) { map.put(section, layer); }
    public @Nullable DataLayer removeLayer(long section) { return map.remove(section); }
}
