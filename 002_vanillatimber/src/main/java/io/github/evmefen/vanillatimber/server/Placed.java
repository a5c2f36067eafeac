package io.github.evmefen.vanillatimber.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.LongStream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Where player-placed logs are, and where fallen logs came to rest.
 *
 * <p>
 * Positions are kept in per-chunk sets and saved keyed by {@code "x,z"} chunk coordinates. An
 * entry only counts while a log still stands at its position; stale entries are forgotten when
 * they are looked up.
 */
public final class Placed extends SavedData {
    /**
     * Written with every save. On load the value is read but ignored.
     */
    static final int FORMAT = 1;

    /**
     * Each chunk is saved under a key such as "3,-2" and holds that chunk's positions packed as
     * longs.
     */
    private static final Codec<Placed> CODEC = RecordCodecBuilder.create(i -> i
        .group(Codec.INT.optionalFieldOf("format", FORMAT).forGetter(d -> FORMAT),
                Codec.unboundedMap(Codec.STRING, Codec.LONG_STREAM).optionalFieldOf("chunks", Map.of()).forGetter(d -> save(d.chunks)),
                Codec.unboundedMap(Codec.STRING, Codec.LONG_STREAM).optionalFieldOf("landed", Map.of()).forGetter(d -> save(d.landed)))
        .apply(i, (format, chunks, landed) -> new Placed(chunks, landed)));

    private static final SavedDataType<Placed> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("vanilla_timber", "placed"),
            () -> new Placed(Map.of(), Map.of()), CODEC, DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

    /**
     * Player-placed logs, keyed by packed chunk position. The sets hold BlockPos.asLong values,
     * and an empty set is never kept.
     */
    private final Long2ObjectOpenHashMap<LongOpenHashSet> chunks = new Long2ObjectOpenHashMap<>();
    /** Logs that fell and came to rest, by the position they landed on. */
    private final Long2ObjectOpenHashMap<LongOpenHashSet> landed = new Long2ObjectOpenHashMap<>();

    private Placed(Map<String, LongStream> saved, Map<String, LongStream> lying) {
        load(saved, chunks);
        load(lying, landed);
    }

    /**
     * A key without a comma, or with a part that is not an integer, is skipped along with its
     * positions. Positions are not checked to lie inside their chunk.
     */
    private static void load(Map<String, LongStream> saved, Long2ObjectOpenHashMap<LongOpenHashSet> chunks) {
        saved.forEach((k, v) -> {
            int c = k.indexOf(',');
            if (c < 0) {
                return; // This mod never writes such a key; don't guess at it.
            }
            try {
                long key = ChunkPos.pack(Integer.parseInt(k.substring(0, c)), Integer.parseInt(k.substring(c + 1)));
                LongOpenHashSet set = new LongOpenHashSet();
                v.forEach(set::add);
                if (!set.isEmpty()) {
                    chunks.put(key, set); // Empty sets never exist in memory, so never live on disk either.
                }
            } catch (NumberFormatException ignored) {
            }
        });
    }

    /**
     * Empty sets are left out of the save.
     */
    private static Map<String, LongStream> save(Long2ObjectOpenHashMap<LongOpenHashSet> chunks) {
        Map<String, LongStream> out = new HashMap<>();
        chunks.long2ObjectEntrySet().fastForEach(e -> {
            if (e.getValue().isEmpty()) {
                return;
            }
            out.put(ChunkPos.getX(e.getLongKey()) + "," + ChunkPos.getZ(e.getLongKey()),
                    LongStream.of(e.getValue().toLongArray()));
        });
        return out;
    }

    static Placed get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * The shift floors toward negative infinity, so block x -1 falls in chunk -1 and block x 17 in
     * chunk 1.
     */
    private static long chunk(BlockPos pos) {
        return ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** What counts as a log here: a tree trunk or a branch. */
    public static boolean isLog(BlockState s) {
        // The stale checks use this test, so a position stays recorded only while a trunk or
        // branch stands there.
        return TreeTypes.forTrunk(s) != null || Wood.branch(s);
    }

    /** Records a player-placed log at this position. */
    public static void add(ServerLevel level, BlockPos pos) {
        Placed d = get(level);
        if (d.chunks.computeIfAbsent(chunk(pos), k -> new LongOpenHashSet()).add(pos.asLong())) {
            d.setDirty();
        }
    }

    /** Records a log that fell and came to rest at this position. */
    public static void addLanded(ServerLevel level, BlockPos pos) {
        Placed d = get(level);
        if (d.landed.computeIfAbsent(chunk(pos), k -> new LongOpenHashSet()).add(pos.asLong())) {
            d.setDirty();
        }
    }

    /** Forgets this position in both records; true if either held it. */
    public static boolean remove(ServerLevel level, BlockPos pos) {
        return take(level, pos) != 0;
    }

    /** Forgets this position in both records: bit 1 is set if it was placed, bit 2 if it had landed. */
    public static int take(ServerLevel level, BlockPos pos) {
        Placed d = get(level);
        return (d.drop(d.chunks, pos) ? 1 : 0)
                | (d.drop(d.landed, pos) ? 2 : 0);
    }

    /**
     * Removing a chunk's last position also removes its set, so no empty set is stored. The record
     * is marked dirty only when something was removed.
     */
    private boolean drop(Long2ObjectOpenHashMap<LongOpenHashSet> map, BlockPos pos) {
        long c = chunk(pos);
        LongOpenHashSet set = map.get(c);
        if (set != null && set.remove(pos.asLong())) {
            if (set.isEmpty()) {
                map.remove(c);
            }
            setDirty();
            return true;
        }
        return false;
    }

    /** Whether a landed log still lies at this position. */
    public static boolean landed(ServerLevel level, BlockPos pos) {
        return get(level).landedHolds(level, pos);
    }

    /** Placed logs count only while protection is on; landed logs always do. */
    public static boolean shielded(ServerLevel level, BlockPos pos) {
        Placed d = get(level);
        // When protection is on and a placed entry holds, the landed record is not consulted.
        return (Config.on(Config.Key.PROTECT) && d.holds(level, pos)) || d.landedHolds(level, pos);
    }

    /**
     * Like {@link #holds}: an entry only counts while a log still sits there, so a stale one is
     * forgotten when it is looked up.
     */
    boolean landedHolds(ServerLevel level, BlockPos pos) {
        LongOpenHashSet set = landed.get(chunk(pos));
        if (set == null || !set.contains(pos.asLong())) {
            return false;
        }
        if (isLog(level.getBlockState(pos))) {
            return true;
        }
        // This clears the position from the landed record only. holds, by contrast, clears it from
        // both records.
        drop(landed, pos);
        return false;
    }

    /** Every landed position recorded in this level. */
    public static LongOpenHashSet allLanded(ServerLevel level) {
        // Builds a new set, so changes to it do not reach the record.
        LongOpenHashSet out = new LongOpenHashSet();
        for (LongOpenHashSet s : get(level).landed.values()) {
            out.addAll(s);
        }
        return out;
    }

    public static boolean has(ServerLevel level, BlockPos pos) {
        return get(level).holds(level, pos);
    }

    /** A recorded position counts only while a log still stands there. */
    boolean holds(ServerLevel level, BlockPos pos) {
        LongOpenHashSet set = chunks.get(chunk(pos));
        if (set == null || !set.contains(pos.asLong())) {
            return false;
        }
        if (isLog(level.getBlockState(pos))) {
            return true;
        }
        // The log is gone: forget the stale entry.
        remove(level, pos);
        return false;
    }

    public static LongOpenHashSet all(ServerLevel level) {
        LongOpenHashSet out = new LongOpenHashSet();
        for (LongOpenHashSet s : get(level).chunks.values()) {
            out.addAll(s);
        }
        return out;
    }
}
