package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.core.Cut;
import io.github.evmefen.vanillatimber.net.ChopCells;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's store of chopped cells: every cell with a non-whole box, and nothing else.
 * {@link #box} answers WHOLE for untracked cells.
 */
public final class ChoppedCells {
    /**
     * Keyed by BlockPos.asLong; a WHOLE value is never stored, so an absent key means whole.
     */
    private static final Map<Long, Integer> BOXES = new ConcurrentHashMap<>();
    /**
     * Mirrors whether BOXES is non-empty, letting box skip the map lookup when nothing is cut.
     */
    private static volatile boolean any;

    /**
     * Compared by reference to detect a level change.
     */
    private static ClientLevel level;

    private ChoppedCells() {
    }

    /** The cell's box, WHOLE when nothing of it has been cut away. */
    public static int box(BlockPos pos) {
        if (!any) return Cut.WHOLE;
        Integer b = BOXES.get(pos.asLong());
        return b == null ? Cut.WHOLE : b;
    }

    /** Whether any tracked cell carries a cut at all. */
    public static boolean any() {
        return any;
    }

    public static void apply(ChopCells msg) {
        Set<Long> changed = new HashSet<>();
        if (msg.reset()) {
            // Reset: drop every tracked cell the message does not keep cut.
            Set<Long> keep = new HashSet<>();
            // cells and boxes are parallel arrays; WHOLE entries are not kept.
            for (int i = 0; i < msg.cells().length; i++)
                if (msg.boxes()[i] != Cut.WHOLE) keep.add(msg.cells()[i]);
            for (Long old : new HashSet<>(BOXES.keySet()))
                if (!keep.contains(old)) { BOXES.remove(old); changed.add(old); }
        }
        for (int i = 0; i < msg.cells().length; i++) {
            long c = msg.cells()[i];
            int b = msg.boxes()[i];
            // WHOLE removes the entry, anything else stores it; either way the previous value is
            // returned.
            Integer was = b == Cut.WHOLE ? BOXES.remove(c) : BOXES.put(c, b);
            // A change means an existing entry was removed, or an entry is new or differs from
            // before.
            if (b == Cut.WHOLE ? was != null : was == null || was != b) changed.add(c);
        }
        // Recomputed once after all edits, so box sees the final state.
        any = !BOXES.isEmpty();
        dirty(changed);
    }

    public static void clear() {
        Set<Long> old = new HashSet<>(BOXES.keySet());
        BOXES.clear();
        any = false;
        dirty(old);
    }

    /** Drops every tracked cell when the client level changes, without re-rendering anything. */
    public static void tick(ClientLevel now) {
        if (now == ChoppedCells.level) return;
        ChoppedCells.level = now;
        BOXES.clear();
        any = false;
    }

    public static Map<Long, Integer> snapshot() {
        // A copy, so callers cannot alter the store.
        return new HashMap<>(BOXES);
    }

    /** Triggers a re-render of each changed cell in a loaded chunk. */
    private static void dirty(Set<Long> cells) {
        ClientLevel lvl = Minecraft.getInstance().level;
        if (lvl == null || cells.isEmpty()) return;
        for (long c : cells) {
            BlockPos pos = BlockPos.of(c);
            // Cells in unloaded chunks are skipped; they render fresh when the chunk loads.
            if (!lvl.hasChunkAt(pos)) continue;
            BlockState s = lvl.getBlockState(pos);
            // Old and new state are identical; the call only schedules a re-render of the
            // position.
            lvl.sendBlockUpdated(pos, s, s, 0);
        }
    }
}
