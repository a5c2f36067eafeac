package io.github.evmefen.vanillatimber.client;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.chunk.DataLayer;

/**
 * The shadow a falling tree casts on the ground, kept in the sky light.
 *
 * Each tick the shown blocks of every fall ({@link MeshFall#shadowCells}) are
 * gathered as {@link Voxels}. Sky light is flooded through their box as if
 * they alone stood there: 15 from above, straight down through open cells,
 * otherwise one less per step and the voxel's dampening. Every cell left
 * below full light, other than the voxels' own cells, caps the sky light
 * there; {@link LightHold} publishes the capped copies of the sections
 * this covers ({@link #nodes}, {@link #limit}).
 */
final class GroundShadow {

    /** How far below the lowest voxel (or a fall's pivot) the shadow reaches. */
    private static final int DEPTH = 16;
    /**
     * A box with more cells than this gets no shadow; each of the two flood arrays takes one byte
     * per cell.
     */
    private static final int MAX_CELLS = 4_000_000;
    private static final int[][] STEPS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    private static final List<MeshFall> FALLS = new ArrayList<>();
    /** The voxels the current field was flooded from. */
    private static Voxels shown = new Voxels();
    private static LongSet nodes = new LongOpenHashSet();
    // The field: box corner and size, and the capped light per cell (15 = no cap); null when there is none.
    private static int bx, by, bz, nx, ny, nz;
    /**
     * Flat array indexed by idx(); it is also read by limit() when light is published.
     */
    private static byte[] field;

    private GroundShadow() { }

    /** The cells of a fall's shown blocks, with the most light any of them takes. */
    static final class Voxels {
        final Long2IntOpenHashMap cells = new Long2IntOpenHashMap();
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;

        void add(int x, int y, int z, int dampening) {
            long key = BlockPos.asLong(x, y, z);
            // Dampening is kept at most 15. A cell added twice keeps its larger value. Absent keys
            // read as 0, so a dampening of 0 is never stored and such a cell only widens the box.
            int d = Math.min(15, dampening);
            if (d > cells.get(key)) {
                cells.put(key, d);
            }
            x0 = Math.min(x0, x);
            y0 = Math.min(y0, y);
            z0 = Math.min(z0, z);
            x1 = Math.max(x1, x);
            y1 = Math.max(y1, y);
            z1 = Math.max(z1, z);
        }
    }

    /** A fall begins: it casts its shadow from now on. */
    static void start(ClientLevel level, MeshFall fall, long ticks) {
        FALLS.add(fall);
        // Flooding at once means the fall casts a shadow from its first tick.
        tick(level, ticks);
    }

    /** Gather the falls' voxels; where they moved, flood the field again and publish it. */
    static void tick(ClientLevel level, long ticks) {
        FALLS.removeIf(f -> f.dead);
        // Nothing is falling and nothing is published, so there is nothing to redo or undo.
        if (FALLS.isEmpty() && field == null) {
            return;
        }
        long t0 = System.nanoTime();
        Voxels now = new Voxels();
        int ground = Integer.MAX_VALUE;
        for (MeshFall f : FALLS) {
            f.shadowCells(ticks, now);
            // The lowest pivot floor, which lets the shadow reach the ground under a fall whose
            // blocks are high up.
            ground = Math.min(ground, Mth.floor(f.y0));
        }
        // Flooding and publishing happen only when the cells or their dampening changed; a fall at
        // rest costs only the gathering.
        if (!now.cells.equals(shown.cells)) {
            shown = now;
            flood(now, ground);
            LightHold.publish(level);
        }
        ClientFalls.spent += System.nanoTime() - t0;
    }

    /** Drop every fall and the field, and the light store with them (the level is going). */
    static void clear() {
        FALLS.clear();
        drop();
        LightHold.clear();
    }

    /** Stop shaping (a shader pack draws its own shadows): the sky light gets its own layers back. */
    static void suspend() {
        if (FALLS.isEmpty() && field == null) {
            return;
        }
        FALLS.clear();
        drop();
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            // The field is now null, so limit() lowers nothing and publishing restores the plain
            // sky light.
            LightHold.publish(level);
        }
    }

    private static void drop() {
        shown = new Voxels();
        field = null;
        nodes = new LongOpenHashSet();
    }

    /** The sections (SectionPos longs) where the field caps some light. */
    static LongSet nodes() {
        return nodes;
    }

    /** Cap a copy of one section's sky light by the field; true if any value went down. */
    static boolean limit(long node, DataLayer copy) {
        // The field is read once, so this loop uses one array from start to end.
        byte[] f = field;
        if (f == null) {
            return false;
        }
        // Section coordinates times 16 give the section's lowest block corner.
        int sx = SectionPos.x(node) << 4, sy = SectionPos.y(node) << 4, sz = SectionPos.z(node) << 4;
        boolean lowered = false;
        // Only the overlap of the field's box and this section's 16x16x16 cells is visited.
        for (int y = Math.max(by, sy); y < Math.min(by + ny, sy + 16); y++) {
            for (int z = Math.max(bz, sz); z < Math.min(bz + nz, sz + 16); z++) {
                for (int x = Math.max(bx, sx); x < Math.min(bx + nx, sx + 16); x++) {
                    int cap = f[idx(x - bx, y - by, z - bz)];
                    // A cap can only lower the light, never raise it.
                    if (cap < copy.get(x & 15, y & 15, z & 15)) {
                        copy.set(x & 15, y & 15, z & 15, cap);
                        lowered = true;
                    }
                }
            }
        }
        return lowered;
    }

    /**
     * Flood sky light through the voxels' box (one open cell around them, down
     * to {@link #DEPTH} below the lowest voxel or pivot) and keep it as the field.
     */
    private static void flood(Voxels v, int ground) {
        field = null;
        nodes = new LongOpenHashSet();
        if (v.cells.isEmpty()) {
            return;
        }
        // The box has one cell of margin on the x and z sides, and reaches DEPTH below the lower
        // of the lowest voxel and the ground. For voxels at x 10 to 12: x0 = 9 and sx = 5,
        // covering 9 to 13.
        int x0 = v.x0 - 1, y0 = Math.min(v.y0, ground) - DEPTH, z0 = v.z0 - 1;
        // The top layer, y1 + 1, is the open sky row that is seeded with 15.
        int sx = v.x1 - x0 + 2, sy = v.y1 - y0 + 2, sz = v.z1 - z0 + 2;
        // The product is taken in long so a huge box cannot overflow int and slip past the limit.
        if ((long) sx * sy * sz > MAX_CELLS) {
            return; // too large: no shadow
        }
        // The box fields must be set before any idx() call, since idx reads nx and nz.
        bx = x0;
        by = y0;
        bz = z0;
        nx = sx;
        ny = sy;
        nz = sz;
        byte[] damp = new byte[sx * sy * sz];
        byte[] level = new byte[damp.length];
        for (Long2IntMap.Entry e : v.cells.long2IntEntrySet()) {
            long p = e.getLongKey();
            damp[idx(BlockPos.getX(p) - x0, BlockPos.getY(p) - y0, BlockPos.getZ(p) - z0)] = (byte) e.getIntValue();
        }
        // One queue per light level from 1 to 15. A step from level 1 or less can never raise a
        // cell, so level 0 is never queued and queue[0] stays null.
        IntArrayList[] queue = new IntArrayList[16];
        for (int i = 1; i < 16; i++) {
            queue[i] = new IntArrayList();
        }
        for (int z = 0; z < sz; z++) {
            for (int x = 0; x < sx; x++) {
                int i = idx(x, sy - 1, z);
                level[i] = 15;
                queue[15].add(i);
            }
        }
        // Brightest levels go first, so each cell is spread from its final value only once.
        for (int lvl = 15; lvl >= 1; lvl--) {
            IntArrayList q = queue[lvl];
            for (int qi = 0; qi < q.size(); qi++) {
                int i = q.getInt(qi);
                if (level[i] != lvl) {
                    continue; // superseded by a brighter arrival
                }
                // The inverse of idx(): x varies fastest, then z, then y.
                int x = i % sx, z = i / sx % sz, y = i / (sx * sz);
                for (int[] d : STEPS) {
                    int tx = x + d[0], ty = y + d[1], tz = z + d[2];
                    if (tx < 0 || ty < 0 || tz < 0 || tx >= sx || ty >= sy || tz >= sz) {
                        continue;
                    }
                    int t = idx(tx, ty, tz);
                    // Each step costs at least 1, or the target's dampening; level 15 into a cell
                    // with dampening 3 gives 12.
                    int next = lvl - Math.max(1, damp[t]);
                    // Full sky light goes straight down through open cells at no cost, as vanilla
                    // sky light does.
                    if (d[1] == -1 && lvl == 15 && damp[t] == 0) {
                        next = 15; // full sky light falls straight through open cells
                    }
                    if (next > level[t]) {
                        level[t] = (byte) next;
                        queue[next].add(t);
                    }
                }
            }
        }
        // The voxels' own cells are the falling blocks: they keep their light.
        for (long p : v.cells.keySet()) {
            // Voxel cells are set to 15 so they cap nothing.
            level[idx(BlockPos.getX(p) - x0, BlockPos.getY(p) - y0, BlockPos.getZ(p) - z0)] = 15;
        }
        for (int i = 0; i < level.length; i++) {
            // Any cell below 15 marks its section as one to cap.
            if (level[i] < 15) {
                int x = i % sx, z = i / sx % sz, y = i / (sx * sz);
                nodes.add(SectionPos.asLong((x + x0) >> 4, (y + y0) >> 4, (z + z0) >> 4));
            }
        }
        // Set only once finished; field stays null during the flood and when the box is too large.
        field = level;
    }

    private static int idx(int x, int y, int z) {
        // The layout is x fastest, then z, then y, over the current box size.
        return (y * nz + z) * nx + x;
    }
}
