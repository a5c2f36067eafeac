package io.github.evmefen.vanillatimber.server;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The chops already paid toward each tree, saved per dimension.
 */
public final class ChopData extends SavedData {
    static final int FORMAT = 2;

    /** How one cut of the tree stands: the cells in it and the chops paid toward it. */
    static final class Entry {
        /**
         * The key the cut is grouped under in the trees map.
         */
        final long base;
        /** The cell the last chop landed on. */
        long last;
        int chops;
        int needed;
        final LongLinkedOpenHashSet cells;

        Entry(long base, long last, int chops, int needed, List<Cell> saved) {
            this.base = base;
            this.last = last;
            this.chops = chops;
            this.needed = needed;
            // Linked set, so cells keep insertion order when saved and listed.
            cells = new LongLinkedOpenHashSet();
            // keep only the saved cells on the layer of the last chop, falling back to that cell
            int y = BlockPos.getY(last);
            for (Cell c : saved) {
                if (BlockPos.getY(c.pos()) == y) cells.add(c.pos());
            }
            // Ensures a cut always has at least one cell.
            if (cells.isEmpty()) cells.add(last);
        }

        List<Cell> cellList() {
            List<Cell> out = new ArrayList<>(cells.size());
            // Each cell repeats the cut's chop count. On load the count comes from chops and each
            // cell's n is ignored.
            for (long k : cells) out.add(new Cell(k, chops));
            return out;
        }

        /** Whether any of this cut's cells is in the given layer. */
        boolean overlaps(long[] layer) {
            // An empty layer never overlaps.
            for (long p : layer) if (cells.contains(p)) return true;
            return false;
        }
    }

    /** A saved cell of a cut, with the cut's chop count. */
    record Cell(long pos, int n) {}

    private static final Codec<Cell> CELL = RecordCodecBuilder.create(i -> i
        .group(
            Codec.LONG.fieldOf("pos").forGetter(Cell::pos),
            Codec.INT.fieldOf("n").forGetter(Cell::n)
        )
        .apply(i, Cell::new));
    private static final Codec<Entry> ENTRY = RecordCodecBuilder.create(i -> i
        .group(
            Codec.LONG.fieldOf("base").forGetter(t -> t.base),
            Codec.LONG.fieldOf("last").forGetter(t -> t.last),
            Codec.INT.fieldOf("chops").forGetter(t -> t.chops),
            Codec.INT.fieldOf("needed").forGetter(t -> t.needed),
            CELL.listOf().optionalFieldOf("cells", List.of()).forGetter(Entry::cellList)
        )
        .apply(i, Entry::new));
    /** The format number is written but ignored when reading. */
    private static final Codec<ChopData> CODEC = RecordCodecBuilder.create(i -> i
        .group(
            Codec.INT.optionalFieldOf("format", FORMAT).forGetter(d -> FORMAT),
            ENTRY.listOf().optionalFieldOf("trees", List.of()).forGetter(ChopData::all)
        )
        .apply(i, (f, t) -> new ChopData(t)));
    private static final SavedDataType<ChopData> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("vanilla_timber", "chops"),
        () -> new ChopData(List.of()),
        CODEC,
        DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );

    /** Parses saved JSON into one row per cut: the chop count followed by the cut's cells. */
    public static List<long[]> selfTestOldFormat(String json) {
        // Throws if the JSON is malformed or does not decode. For chops 3 with two cells, the row
        // is [3, p1, p2]. Cuts at different bases come in hash-map order.
        List<long[]> out = new ArrayList<>();
        for (Entry t : CODEC
            .parse(JsonOps.INSTANCE, JsonParser.parseString(json))
            .result()
            .orElseThrow()
            .all()) {
            long[] row = new long[t.cells.size() + 1];
            row[0] = t.chops;
            int k = 1;
            for (long p : t.cells) row[k++] = p;
            out.add(row);
        }
        return out;
    }

    private final Long2ObjectOpenHashMap<List<Entry>> trees = new Long2ObjectOpenHashMap<>();

    private ChopData(List<Entry> entries) {
        for (Entry t : entries) {
            List<Entry> cuts = trees.computeIfAbsent(t.base, k -> new ArrayList<>());
            // an entry overlapping a cut already loaded for the same base is dropped
            boolean clash = false;
            // The first entry loaded for a base wins over later overlapping ones.
            for (Entry o : cuts) clash |= o.overlaps(t.cells.toLongArray());
            if (!clash) cuts.add(t);
        }
    }

    static ChopData get(ServerLevel level) {
        // Loads the saved file or creates empty data, then keeps it in the level's data storage.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** The tracked cut at this base that overlaps the layer, if any. */
    Entry find(long base, long[] scan) {
        List<Entry> cuts = trees.get(base);
        if (cuts == null) return null;
        // The first overlapping cut in insertion order is returned.
        for (Entry t : cuts) if (t.overlaps(scan)) return t;
        return null;
    }

    /** Every tracked cut rooted at this base. */
    List<Entry> of(long base) {
        List<Entry> cuts = trees.get(base);
        // A copy, so callers can remove cuts while iterating over it.
        return cuts == null ? List.of() : new ArrayList<>(cuts);
    }

    Entry create(long base, long pos) {
        // A new cut starts with no chops, needs one, and has the chopped cell as its only cell.
        Entry t = new Entry(base, pos, 0, 1, List.of());
        // Added without checking for overlap with other cuts at this base.
        trees.computeIfAbsent(base, k -> new ArrayList<>()).add(t);
        setDirty();
        return t;
    }

    /** Forgets a cut. */
    void remove(Entry t) {
        List<Entry> cuts = trees.get(t.base);
        // Entry has no equals, so only the same instance is removed. An untracked entry changes
        // nothing and is not marked dirty.
        if (cuts == null || !cuts.remove(t)) return;
        // Empty lists are dropped so every base key holds at least one cut.
        if (cuts.isEmpty()) trees.remove(t.base);
        setDirty();
    }

    /** Every tracked cut. */
    List<Entry> all() {
        List<Entry> out = new ArrayList<>();
        for (List<Entry> cuts : trees.values()) out.addAll(cuts);
        return out;
    }
}
