package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.net.TreeFall;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Sky light flooded down through the chopped cluster's bounding box, BFS by light dampening,
 * turned into per-face brightness values */
final class Canopy {
    /** share of the missing brightness that is taken away */
    static final float STRENGTH = 0.85f;
    /** lowest brightness a face gets */
    static final float FLOOR = 0.4f;

    /**
     * Caps the bounding box volume; two byte arrays of this size take about 8 MB.
     */
    private static final int MAX_CELLS = 4_000_000;

    private static final Direction[] DIRS = Direction.values();
    // light level 0-15 to brightness, normalized so level 15 is 1
    private static final float[] CURVE = new float[16];

    static {
        for (int i = 0; i < 16; i++) {
            float v = i / 15f;
            // Worked number: level 8 gives v about 0.533, base about 0.222, lifted about 0.634, so
            // CURVE is about 0.43. Level 0 maps to 0 and level 15 to 1.
            float base = v / (4f - 3f * v);
            float lifted = 1f - (float) Math.pow(1f - base, 4);
            CURVE[i] = base + (lifted - base) * 0.5f;
        }
        float top = CURVE[15];
        for (int i = 0; i < 16; i++) CURVE[i] /= top;
    }

    private Canopy() {}

    /** [blocks][6 faces] 0-1 in Direction order; all 1 if the cluster is empty or too large */
    static float[] faces(TreeFall msg) {
        int n = msg.blocks();
        float[] out = new float[n * 6];
        Arrays.fill(out, 1f);
        if (n == 0) return out;
        int[] cells = msg.cells();
        // Cells hold four ints per block: x, y, z and a packed palette entry.
        int x0 = Integer.MAX_VALUE, y0 = x0, z0 = x0, x1 = Integer.MIN_VALUE, y1 = x1, z1 = x1;
        for (int i = 0; i < n; i++) {
            x0 = Math.min(x0, cells[i * 4]);
            x1 = Math.max(x1, cells[i * 4]);
            y0 = Math.min(y0, cells[i * 4 + 1]);
            y1 = Math.max(y1, cells[i * 4 + 1]);
            z0 = Math.min(z0, cells[i * 4 + 2]);
            z1 = Math.max(z1, cells[i * 4 + 2]);
        }
        // A one-cell margin on every side keeps neighbour lookups in bounds and leaves an empty
        // top layer for the sky. For example, a single block gives a 3x3x3 box.
        int dx = x0 - 1, dy = y0 - 1, dz = z0 - 1;
        int nx = x1 - dx + 2, ny = y1 - dy + 2, nz = z1 - dz + 2;
        // Computed as long so a huge box cannot overflow before the cap check.
        long total = (long) nx * ny * nz;
        if (total > MAX_CELLS) return out; // too large: flat fallback
        int size = (int) total;
        byte[] damp = new byte[size];
        byte[] level = new byte[size];
        for (int i = 0; i < n; i++) {
            BlockState st = msg.palette().get(cells[i * 4 + 3] >> 2);
            damp[idx(cells[i * 4] - dx, cells[i * 4 + 1] - dy, cells[i * 4 + 2] - dz, nx, nz)] =
                    (byte) Math.min(15, st.getLightDampening());
        }

        // Bucket queue by light level, drained from 15 down so each cell settles at its highest
        // level. Level 0 spreads nothing and has no bucket.
        IntArrayList[] queue = new IntArrayList[16];
        for (int i = 1; i < 16; i++) queue[i] = new IntArrayList();
        // The top layer sits above every block and starts at full sky light.
        for (int z = 0; z < nz; z++) for (int x = 0; x < nx; x++) {
            int i = idx(x, ny - 1, z, nx, nz);
            level[i] = 15;
            queue[15].add(i);
        }
        int plane = nx * nz;
        for (int lvl = 15; lvl >= 1; lvl--) {
            IntArrayList q = queue[lvl];
            for (int qi = 0; qi < q.size(); qi++) {
                int i = q.getInt(qi);
                if (level[i] != lvl) continue; // superseded by a higher arrival
                int x = i % nx, z = i / nx % nz, y = i / plane;
                for (Direction d : DIRS) {
                    int tx = x + d.getStepX(), ty = y + d.getStepY(), tz = z + d.getStepZ();
                    if (tx < 0 || ty < 0 || tz < 0 || tx >= nx || ty >= ny || tz >= nz) continue;
                    int t = idx(tx, ty, tz, nx, nz);
                    // Each step costs at least 1, more through dampening blocks. A result of 0 or
                    // below is never stored, so queue[next] always exists.
                    int next = lvl - Math.max(1, damp[t]);
                    // full sky light passes straight down through cells that don't dampen it
                    if (d == Direction.DOWN && lvl == 15 && damp[t] == 0) next = 15;
                    if (next > level[t]) {
                        level[t] = (byte) next;
                        queue[next].add(t);
                    }
                }
            }
        }

        for (int i = 0; i < n; i++) {
            int x = cells[i * 4] - dx, y = cells[i * 4 + 1] - dy, z = cells[i * 4 + 2] - dz;
            int self = level[idx(x, y, z, nx, nz)];
            for (Direction d : DIRS) {
                // Always in bounds because of the margin, even for the outermost blocks.
                int t = idx(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ(), nx, nz);
                // fully dampening neighbours use the block's own level
                int l = damp[t] >= 15 ? self : level[t];
                // remove `strength` of the missing brightness, never below FLOOR
                out[i * 6 + d.ordinal()] = Math.max(FLOOR, 1f - STRENGTH * (1f - CURVE[l]));
            }
        }
        return out;
    }

    /**
     * Layout is y-major, then z, then x; the decode in the BFS loop must stay its inverse.
     */
    private static int idx(int x, int y, int z, int nx, int nz) {
        return (y * nz + z) * nx + x;
    }
}
