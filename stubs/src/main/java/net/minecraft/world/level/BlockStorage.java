// Stand-in (no vanilla counterpart) for a level's chunks: the blocks that differ from a superflat floor, in a
// ConcurrentHashMap keyed by BlockPos.asLong(), shared by the server level and the client level of one world.
// The floor: bedrock at y=-64, dirt at -63 and -62, grass_block at -61 (FLOOR_Y), air above; every chunk is loaded.
// Light is plain: sky light is 15 less what the blocks above take (an opaque block all, leaves and water 1 each);
// block light is the strongest emitter's level less its Manhattan distance (walls do not block it).
package net.minecraft.world.level;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStorage {
    public static final int FLOOR_Y = -61;
    public static final int MIN_Y = -64, MAX_Y = 319;

    private final Map<Long, BlockState> changed = new ConcurrentHashMap<>();
    private final Set<Long> randomTicking = ConcurrentHashMap.newKeySet();
    private final Map<Long, Integer> emitters = new ConcurrentHashMap<>();
    /** Crack stages being shown, by breaker id: {position, stage}. */
    private final Map<Integer, long[]> destroyProgress = new ConcurrentHashMap<>();
    /** Told (on the writing thread) of each position whose block changed; the client level listens here. */
    private final java.util.List<java.util.function.LongConsumer> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private volatile int topY = FLOOR_Y;

    /** The floor's block at height y. */
    public static BlockState floor(int y) {
        if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        if (y > MIN_Y && y < FLOOR_Y) return Blocks.DIRT.defaultBlockState();
        if (y == FLOOR_Y) return Blocks.GRASS_BLOCK.defaultBlockState();
        return y < MIN_Y || y > MAX_Y ? Blocks.VOID_AIR.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public BlockState get(long pos) {
        BlockState s = changed.get(pos);
        return s != null ? s : floor(BlockPos.getY(pos));
    }

    public BlockState get(BlockPos pos) {
        return get(pos.asLong());
    }

    /** Stores a state; returns the one it replaces. */
    public BlockState set(BlockPos pos, BlockState state) {
        long p = pos.asLong();
        BlockState old = state == floor(pos.getY()) ? changed.remove(p) : changed.put(p, state);
        if (old == null) old = floor(pos.getY());
        if (state.isRandomlyTicking()) randomTicking.add(p);
        else randomTicking.remove(p);
        int light = state.getLightEmission();
        if (light > 0) emitters.put(p, light);
        else emitters.remove(p);
        if (!state.isAir() && pos.getY() > topY) topY = pos.getY();
        if (old != state) for (var l : listeners) l.accept(p);
        return old;
    }

    /** Every position whose block differs from the floor, with its state. */
    public Map<Long, BlockState> changed() {
        return Collections.unmodifiableMap(changed);
    }

    public Set<Long> randomTicking() {
        return Collections.unmodifiableSet(randomTicking);
    }

    public void listen(java.util.function.LongConsumer listener) { listeners.add(listener); }

    public void unlisten(java.util.function.LongConsumer listener) { listeners.remove(listener); }

    public Map<Integer, long[]> destroyProgress() {
        return destroyProgress;
    }

    public int sky(BlockPos pos) {
        if (get(pos).isSolidRender()) return 0;
        int light = 15;
        // Only blocks straight above dim the sky light here; vanilla sky light also spreads
        // sideways, losing one level per block.
        for (int y = pos.getY() + 1; y <= topY && light > 0; y++) {
            BlockState s = get(BlockPos.asLong(pos.getX(), y, pos.getZ()));
            light -= s.getLightDampening();
        }
        return Math.max(0, light);
    }

    public int block(BlockPos pos) {
        int light = 0;
        for (var e : emitters.entrySet()) {
            long p = e.getKey();
            int d = Math.abs(BlockPos.getX(p) - pos.getX()) + Math.abs(BlockPos.getY(p) - pos.getY()) + Math.abs(BlockPos.getZ(p) - pos.getZ());
            light = Math.max(light, e.getValue() - d);
        }
        return light;
    }
}
