// Stand-in for Minecraft's LayerLightSectionStorage: a light layer kept per section. The engine writes
// updatingSectionData; swapSectionMap() publishes a copy of it as visibleSectionData, which readers see.
// Sections are filled on first use by compute() (null = nothing stored, e.g. open sky) and dropped again
// by invalidate() when a block changes.
package net.minecraft.world.level.lighting;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;

import org.jspecify.annotations.Nullable;

public abstract class LayerLightSectionStorage<M extends DataLayerStorageMap<M>> {
    protected final LightLayer layer;
    protected final M updatingSectionData;
    protected volatile M visibleSectionData;
    /** Sections changed since the last swap. */
    protected final LongSet changedSections = new LongOpenHashSet();
    /** Sections the engine has filled (a null result included). */
    private final LongSet filled = new LongOpenHashSet();

    protected LayerLightSectionStorage(LightLayer layer, M data) {
        this.layer = layer;
        this.updatingSectionData = data;
        this.visibleSectionData = data.copy();
    }

    /** The section's light as the engine finds it now; null when none is stored. */
    protected abstract @Nullable DataLayer compute(long section);

    private void fill(long section) {
        if (!filled.add(section)) return;
        DataLayer data = compute(section);
        if (data == null) return;
        updatingSectionData.setLayer(section, data);
        if (!visibleSectionData.hasLayer(section)) visibleSectionData.setLayer(section, data); // first sight
        changedSections.add(section);
    }

    protected @Nullable DataLayer getDataLayer(long section, boolean updating) {
        fill(section);
        return (updating ? updatingSectionData : visibleSectionData).getLayer(section);
    }

    /** Forgets a section so it is computed again. */
    protected void invalidate(long section) {
        if (filled.remove(section) && updatingSectionData.removeLayer(section) != null) changedSections.add(section);
    }

    /** Publishes the updating data to readers when it changed. */
    protected void swapSectionMap() {
        if (!changedSections.isEmpty()) {
            visibleSectionData = updatingSectionData.copy();
            changedSections.clear();
        }
    }
}
