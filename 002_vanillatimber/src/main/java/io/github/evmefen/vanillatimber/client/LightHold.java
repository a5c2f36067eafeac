package io.github.evmefen.vanillatimber.client;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.DataLayerStorageMap;

/**
 * Sky light shaped around the falls.
 *
 * The real sky storage stays untouched; for every section {@link GroundShadow}
 * names, a copy of the live layer (or a flat one where none is held) is limited
 * by {@link GroundShadow#limit} and written into the light map. Sections that
 * are no longer shaped get their live layer back (or are removed). Where a copy
 * differs from what was published before, the affected sections are marked for
 * a sky light update.
 */
public final class LightHold {

    /** The light engine's sky store, handed in through {@link #register}. */
    public interface Storage {

        /**
         * The store's own layer for a packed section key; null where it holds none.
         */
        DataLayer vanilla_timber$live(long section);

        /**
         * Changed sections are only marked for an update while this runs, since marking is set
         * only around this call.
         */
        void vanilla_timber$republish();
    }

    /** Number of sections marked for a sky light update so far. */
    public static volatile int dirtied;
    /**
     * Only the SKY store is latched; null until register, and null again after clear.
     */
    private static Storage sky;
    /**
     * The shaped copies last written into the light map, keyed by section; each apply replaces the
     * whole map.
     */
    private static Long2ObjectOpenHashMap<DataLayer> published = new Long2ObjectOpenHashMap<>();
    /**
     * Set only for the duration of publish; apply marks nothing while it is null.
     */
    private static ClientLevel marking;

    private LightHold() { }

    /** Latch a light store; only the sky store is kept. */
    public static void register(LightLayer layer, Storage store) {
        if (layer == LightLayer.SKY) {
            sky = store;
        }
    }

    /** One SKY section's held layer (null if none or no store). */
    static DataLayer live(long section) {
        Storage store = sky;
        return store == null ? null : store.vanilla_timber$live(section);
    }

    /** The nearest held layer above, searching up to 40 sections. */
    static DataLayer above(long column) {
        // Starts one section above the given key, so the 40 sections above it are tried; past
        // that, null, read as open sky.
        for (int dy = 0; dy < 40; dy++) {
            column = SectionPos.offset(column, 0, 1, 0);
            DataLayer held = live(column);
            if (held != null) {
                return held;
            }
        }
        return null;
    }

    /**
     * The live sky light at a block. Where its section holds no layer, the
     * bottom row of the nearest held section above is read; 15 if there is none.
     */
    public static int liveAt(BlockPos blockPos) {
        // Block coordinates shifted by 4 give the section; the shift floors, so y = -1 lands in
        // section -1.
        long section = SectionPos.asLong(blockPos.getX() >> 4, blockPos.getY() >> 4, blockPos.getZ() >> 4);
        DataLayer held = live(section);
        if (held == null) {
            held = above(section);
        }
        if (held == null) {
            return 15; // open sky
        }
        // A block in its own held section reads its own y; a layer borrowed from above is read at
        // its bottom row, y 0.
        DataLayer now = live(section);
        return held.get(blockPos.getX() & 15, now == null ? 0 : blockPos.getY() & 15, blockPos.getZ() & 15);
    }

    /** Drop everything. */
    static void clear() {
        // After this, apply and publish return at once until a sky store registers again.
        published = new Long2ObjectOpenHashMap<>();
        sky = null;
    }

    /** Have the sky store republish, marking changed sections in the given level. */
    static void publish(ClientLevel level) {
        Storage store = sky;
        if (store == null) {
            return;
        }
        // Reset in finally so a failing republish never leaves later apply calls marking sections.
        marking = level;
        try {
            store.vanilla_timber$republish();
        } finally {
            marking = null;
        }
    }

    /**
     * Write the shaped sky copies into the map. With {@code now} set, sections
     * no longer shaped are restored, and every changed section (plus the
     * neighbours its changed edges touch) is marked for a light update while
     * {@link #publish} runs.
     */
    public static void apply(LightLayer layer, DataLayerStorageMap<?> maps, boolean now) {
        Storage store = sky;
        if (layer != LightLayer.SKY || store == null
                || (published.isEmpty() && GroundShadow.nodes().isEmpty())) {
            return;
        }
        long t0 = System.nanoTime();
        Long2ObjectOpenHashMap<DataLayer> next = new Long2ObjectOpenHashMap<>();
        var changed = new LongOpenHashSet();
        for (long node : GroundShadow.nodes()) {
            // Start from the live layer, or a flat one where the section holds none.
            DataLayer column = live(node);
            DataLayer copy = column == null ? flat(node) : column.copy();
            // Sections the limit leaves unchanged are neither written nor kept in next, so with
            // now set they are restored below.
            if (!GroundShadow.limit(node, copy)) {
                continue;
            }
            maps.setLayer(node, copy);
            next.put(node, copy);
            if (now) {
                // With no earlier copy, the copy is compared with the live layer, so only real
                // differences mark sections.
                compare(node, published.get(node), copy, column, changed);
            }
        }
        if (now) {
            // Sections shaped last time but not this time get their own layer back; this only
            // happens with now set.
            for (long node : published.keySet()) {
                if (next.containsKey(node)) {
                    continue;
                }
                DataLayer column = live(node);
                if (column != null) {
                    maps.setLayer(node, column); // back to the store's own layer
                } else {
                    maps.removeLayer(node); // the store holds none here
                }
                // A null column counts as fully changed, marking the section and all 26
                // neighbours.
                compare(node, published.get(node), column, null, changed);
            }
        }
        published = next;
        if (now && marking != null) {
            for (long node : changed) {
                marking.getChunkSource().onLightUpdate(LightLayer.SKY, SectionPos.of(node));
            }
            dirtied += changed.size();
        }
        ClientFalls.spent += System.nanoTime() - t0;
    }

    /**
     * A full-light layer; where the held section above is darker at its bottom
     * row, that value fills the whole column.
     */
    private static DataLayer flat(long node) {
        DataLayer top = above(node);
        // Every value starts at 15, the value kept where nothing above limits it.
        DataLayer copy = new DataLayer(15);
        if (top == null) {
            return copy;
        }
        for (int cx = 0; cx < 16; cx++) {
            for (int cz = 0; cz < 16; cz++) {
                // The bottom row of the section above; a darker value there is carried down
                // through all 16 rows of this column.
                int surface = top.get(cx, 0, cz);
                if (surface != 15) {
                    for (int cy = 0; cy < 16; cy++) {
                        copy.set(cx, cy, cz, surface);
                    }
                }
            }
        }
        return copy;
    }

    /**
     * Add the sections affected by a change from {@code was} (or
     * {@code fallback}) to {@code now}: the section itself, and its neighbours
     * across every edge where a value changed.
     */
    private static void compare(long node, DataLayer was, DataLayer now, DataLayer fallback, LongOpenHashSet changed) {
        if (was == null) {
            was = fallback;
        }
        // Bit 1 marks the section itself; bits 2 and 4 the x edges 0 and 15, 8 and 16 the y edges,
        // 32 and 64 the z edges.
        int moved = 0;
        if (was == null || now == null) { // nothing to compare against: mark all neighbours
            moved = 0b1111111;
        } else if (was != now) {           // never compare an array against itself
            byte[] a = was.getData();
            byte[] b = now.getData();
            for (int i = 0; i < 2048; i++) { // two nibbles per byte
                if (a[i] == b[i]) {
                    continue;
                }
                moved |= 1;
                for (int h = 0; h < 2; h++) {
                    if ((a[i] >> (4 * h) & 15) == (b[i] >> (4 * h) & 15)) {
                        continue;
                    }
                    // The nibble index is y * 256 + z * 16 + x, and the low nibble (h 0) holds the
                    // even index. For example, byte 8's high nibble is index 17: x 1, z 1, y 0.
                    int idx = i * 2 + h;
                    int x = idx & 15;
                    int z = idx >> 4 & 15;
                    int y = idx >> 8;
                    // A change at x 0, y 0, z 0 sets 2, 8 and 32, so dx, dy and dz each run from
                    // -1 to 0 below and 8 sections are marked.
                    moved |=  (x == 0 ? 2 : 0) | (x == 15 ? 4 : 0)
                            | (y == 0 ? 8 : 0) | (y == 15 ? 16 : 0)
                            | (z == 0 ? 32 : 0) | (z == 15 ? 64 : 0);
                }
            }
        }
        if (moved == 0) {
            return; // unchanged
        }
        // Extend only toward the edges that changed.
        for (int dx = (moved & 2) != 0 ? -1 : 0; dx <= ((moved & 4) != 0 ? 1 : 0); dx++) {
            for (int dy = (moved & 8) != 0 ? -1 : 0; dy <= ((moved & 16) != 0 ? 1 : 0); dy++) {
                for (int dz = (moved & 32) != 0 ? -1 : 0; dz <= ((moved & 64) != 0 ? 1 : 0); dz++) {
                    changed.add(SectionPos.offset(node, dx, dy, dz));
                }
            }
        }
    }
}
