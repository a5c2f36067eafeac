package io.github.evmefen.vanillatimber.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.evmefen.vanillatimber.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The level's saved record of falls whose items have not all been handed out yet.
 *
 * <p>
 * Keeping the items here means they are written out with the rest of the world, so falls cut short
 * by a crash can return them on the next start.
 */
public final class Pending extends SavedData {
    /**
     * Written with every save. On load the value is read but ignored, so every saved entry is
     * decoded the same way.
     */
    static final int FORMAT = 1;

    /** The items of one fall still waiting to be handed out, with where the fall happened. */
    public static final class Entry {
        final double x;
        final double y;
        final double z;
        final List<ItemStack> items;
        private Pending owner;

        /**
         * The list is copied because drop removes from it. Later changes to the caller's list do
         * not reach the entry.
         */
        Entry(double x, double y, double z, List<ItemStack> items) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.items = new ArrayList<>(items);
        }

        /**
         * Stops holding the given stack (matched by identity). Once nothing is left the entry is
         * closed.
         */
        void drop(ItemStack stack) {
            // Stacks are matched by identity, not by equals. If a fall holds two equal stacks,
            // dropping one keeps the other. A stack that is not held is ignored.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == stack) {
                    items.remove(i);
                    // Once the last item is gone, the entry closes itself, and close marks the
                    // record dirty.
                    if (items.isEmpty()) {
                        close();
                    } else if (owner != null) {
                        owner.setDirty();
                    }
                    return;
                }
            }
        }

        /** Removes this entry from the record. Does nothing once it has been closed. */
        void close() {
            if (owner == null) {
                return;
            }
            owner.entries.remove(this); // Entry has no equals, so this removes by identity
            owner.setDirty();
            // With the owner cleared, a second close does nothing, and later drops no longer mark
            // the record dirty.
            owner = null;
        }
    }

    private static final Codec<Entry> ENTRY = RecordCodecBuilder.create(i -> i
        .group(Codec.DOUBLE.fieldOf("x").forGetter(e -> e.x),
                Codec.DOUBLE.fieldOf("y").forGetter(e -> e.y),
                Codec.DOUBLE.fieldOf("z").forGetter(e -> e.z),
                ItemStack.CODEC.listOf().fieldOf("items").forGetter(e -> e.items))
        .apply(i, Entry::new));

    /**
     * A missing format loads as FORMAT and a missing falls list loads as empty, so a record
     * holding neither key still loads.
     */
    private static final Codec<Pending> CODEC = RecordCodecBuilder.create(i -> i
        .group(Codec.INT.optionalFieldOf("format", FORMAT).forGetter(d -> FORMAT),
                ENTRY.listOf().optionalFieldOf("falls", List.of()).forGetter(d -> d.entries))
        .apply(i, (format, falls) -> new Pending(falls)));

    private static final SavedDataType<Pending> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("vanilla_timber", "pending"),
            () -> new Pending(List.of()), CODEC, DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

    private final List<Entry> entries = new ArrayList<>();

    /**
     * Loaded entries take this record as owner, so drop and close can remove them and mark it
     * dirty.
     */
    private Pending(List<Entry> saved) {
        for (Entry e : saved) {
            e.owner = this;
            entries.add(e);
        }
    }

    static Pending get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Records the non-empty stacks of a fall at the given position.
     *
     * @return the new entry, or {@code null} when there is nothing to keep
     */
    static Entry open(ServerLevel level, double x, double y, double z, List<ItemStack> stacks) {
        // Empty stacks are never recorded. A fall holding only empty stacks leaves no record, and
        // callers get null.
        List<ItemStack> left = new ArrayList<>();
        for (ItemStack s : stacks) {
            if (!s.isEmpty()) {
                left.add(s);
            }
        }
        if (left.isEmpty()) {
            return null;
        }
        Pending d = get(level);
        Entry e = new Entry(x, y, z, left);
        e.owner = d;
        d.entries.add(e);
        d.setDirty();
        return e;
    }

    /** Spawns every recorded item back into its level at its fall's position and clears the records. */
    static void returnAll(MinecraftServer server) {
        int items = 0;
        int falls = 0;
        for (ServerLevel level : server.getAllLevels()) {
            Pending d = get(level);
            if (d.entries.isEmpty()) {
                continue;
            }
            // Entries are not closed one by one here. The whole list is cleared after the loop, so
            // it is never changed while being iterated.
            for (Entry e : d.entries) {
                // Load the chunk so the items can be spawned into it.
                level.getChunk(BlockPos.containing(e.x, e.y, e.z));
                for (ItemStack s : e.items) {
                    if (s.isEmpty()) {
                        continue;
                    }
                    items += s.getCount();
                    // Each stack spawns half a block above the fall's position with an upward push
                    // of 0.25, and cannot be picked up for 10 ticks.
                    ItemEntity item = new ItemEntity(level, e.x, e.y + 0.5, e.z, s, 0, .25, 0);
                    item.setPickUpDelay(10);
                    level.addFreshEntity(item);
                }
                falls++;
            }
            d.entries.clear();
            d.setDirty();
        }
        if (falls > 0) {
            Timber.LOG.info("Timber: returned {} items from {} falls interrupted by a crash", items, falls);
        }
    }

    /** Item counts of everything still outstanding in this level, keyed by item id. */
    public static Map<String, Integer> items(ServerLevel level) {
        // A sorted map, so item ids come out in alphabetical order.
        Map<String, Integer> out = new java.util.TreeMap<>();
        for (Entry e : get(level).entries) {
            for (ItemStack s : e.items) {
                out.merge(BuiltInRegistries.ITEM.getKey(s.getItem()).toString(), s.getCount(), Integer::sum);
            }
        }
        return out;
    }

    public static int falls(ServerLevel level) {
        return get(level).entries.size();
    }
}
