package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.core.FallSpec;
import io.github.evmefen.vanillatimber.core.Layout;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds the tree a trunk cut fells and plans its fall.
 *
 * <p>The cut (the broken log once gone, and the final chop's layer) counts as gone. The trunk is
 * flooded from it through all 26 neighbours that {@link Wood#joins} the log they are reached from,
 * never below the cut, never into a {@link Placed#shielded} log, within {@link Config#radius}
 * sideways. The crown is flooded from the trunk through faces: what {@link TreeType#isCrown} takes,
 * natural leaves only while vanilla's leaf distance says no other log is nearer, crossing up to
 * {@code max_crown_gap} air cells. Then what hangs on the tree: decor (a hanging one held from above,
 * any other from below) and dependants ({@link Support}); one whose survival can't be told is watched.
 * No standing log or no crown: not a tree (null); over max_logs or max_blocks: null and {@link #tooBig}.
 *
 * <p>The fall hinges on the front edge of the cut's footprint at the cut's bottom, ring {@code k} being
 * the layer {@code k} above the cut. A felled trunk lies at hinge height, so the tree first drops over
 * the empty cells under the cut ({@code gap}; one more when a part of it hangs there) and, lying,
 * onto the ground in front ({@code dr}).
 */
public final class TreeScan {
    /**
     * Block tags in the timber namespace.
     */
    public static final TagKey<Block> LOGS = tag("logs");
    public static final TagKey<Block> DECOR = tag("decor");
    public static final TagKey<Block> HANGING = tag("hanging");

    /** Whether the last scan refused a tree over max_logs or max_blocks. */
    public static volatile boolean tooBig;

    /** Hit angle on level ground, degrees. */
    static final double FLAT = 90.0;
    /** Deepest drop looked for under the cut and in front of the tree. */
    static final int MAX_DROP = 16;
    /** Vanilla leaves further than this from a log decay. */
    static final int LEAF_REACH = 7;

    private static final int[][] FACES = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
    private static final int[][] AROUND = new int[26][];

    static {
        int i = 0;
        // The 26 neighbours of a cube, 3 x 3 x 3 without the centre.
        for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            if (dx != 0 || dy != 0 || dz != 0) AROUND[i++] = new int[]{dx, dy, dz};
    }

    private TreeScan() {}

    private static TagKey<Block> tag(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("timber", path));
    }

    /** Scan before the break: the log at {@code pos} still stands and is part of the tree. */
    public static Tree scan(ServerLevel level, BlockPos pos, BlockState state, float yaw) {
        return scan(level, pos, state, yaw, null);
    }

    /**
     * Scan for a cut at {@code pos}, whose log was {@code state}; {@code cut} (may be null) holds
     * cells of the final chop's layer, counted as gone. The log at {@code pos} counts as gone once
     * it is no longer there.
     */
    public static Tree scan(ServerLevel level, BlockPos pos, BlockState state, float yaw, long[] cut) {
        // Reset on every scan, so a refusal does not carry over to the next tree.
        tooBig = false;
        TreeType type = TreeTypes.forTrunk(state);
        // A block with no tree type is no tree; this returns null and does not set tooBig.
        if (type == null) return null;
        return new Scan(level, pos, state, type, cut).run(yaw);
    }

    private record Step(long pos, int depth, int run, boolean gapped) {}

    private static final class Scan {
        final ServerLevel level;
        final BlockPos origin;
        final BlockState state;
        final Block block;
        final TreeType type;
        final int r, ox, oy, oz;
        /** Cells gone before the fall: the broken log once it is gone, and the chop's layer. */
        final LongOpenHashSet cut = new LongOpenHashSet();
        /** The cut and every part found so far: what {@link Support} sees as air. */
        final LongOpenHashSet gone = new LongOpenHashSet();
        final Long2ObjectLinkedOpenHashMap<BlockState> trunk = new Long2ObjectLinkedOpenHashMap<>();
        final Long2ObjectLinkedOpenHashMap<BlockState> crown = new Long2ObjectLinkedOpenHashMap<>();
        final Long2ObjectLinkedOpenHashMap<BlockState> attached = new Long2ObjectLinkedOpenHashMap<>();
        final LongLinkedOpenHashSet watch = new LongLinkedOpenHashSet();
        final Long2ObjectOpenHashMap<BlockState> seen = new Long2ObjectOpenHashMap<>();
        int logs, others;

        Scan(ServerLevel level, BlockPos pos, BlockState state, TreeType type, long[] cells) {
            this.level = level;
            // A fresh BlockPos, so a mutable pos changed later by the caller does not move the
            // origin.
            this.origin = BlockPos.of(pos.asLong());
            this.state = state;
            this.block = state.getBlock();
            this.type = type;
            r = Config.radius();
            ox = pos.getX();
            oy = pos.getY();
            oz = pos.getZ();
            long o = pos.asLong();
            // The trunk is seeded with the broken log's state, even once it is gone, so the flood
            // can start from it.
            trunk.put(o, state);
            // Scanned before the break the log still stands and counts as a log; gone, it counts
            // as cut.
            if (at(o).getBlock() != block) cut.add(o);
            if (cells != null) for (long c : cells) {
                cut.add(c);
                // Chop-layer cells at the cut's height seed the trunk; putIfAbsent keeps the
                // origin's own state.
                if (BlockPos.getY(c) == oy) trunk.putIfAbsent(c, at(c));
            }
            gone.addAll(cut);
        }

        BlockState at(long p) {
            // Each position is read from the level at most once per scan.
            BlockState s = seen.get(p);
            if (s == null) seen.put(p, s = level.getBlockState(BlockPos.of(p)));
            return s;
        }

        static long step(long p, int[] d) {
            return BlockPos.asLong(BlockPos.getX(p) + d[0], BlockPos.getY(p) + d[1], BlockPos.getZ(p) + d[2]);
        }

        /**
         * Within r sideways and no more than r below the cut; there is no limit upward.
         */
        boolean near(long p) {
            return Math.abs(BlockPos.getX(p) - ox) <= r && Math.abs(BlockPos.getZ(p) - oz) <= r
                    && BlockPos.getY(p) >= oy - r;
        }

        boolean ours(long p) {
            return trunk.containsKey(p) || crown.containsKey(p) || attached.containsKey(p);
        }

        Tree run(float yaw) {
            // Any step that returns false was over a size limit. They run in order because grow
            // needs the trunk and attach needs both.
            if (!flood() || !grow() || !attach()) {
                tooBig = true;
                return null;
            }
            // No standing log or no crown is not a tree; this is not a refusal, so tooBig stays
            // false.
            if (logs == 0 || crown.isEmpty()) return null;
            return plan(yaw);
        }

        /** The trunk: logs joined to the cut, never below it. False when over max_logs. */
        boolean flood() {
            // Cut cells are sources too, so logs resting on a gone cell are still reached.
            ArrayDeque<Long> queue = new ArrayDeque<>(trunk.keySet());
            // Only standing trunk cells count as logs.
            for (long c : trunk.keySet()) if (!cut.contains(c)) logs++;
            while (!queue.isEmpty()) {
                long from = queue.poll();
                BlockState fs = trunk.get(from);
                for (int[] d : AROUND) {
                    long n = step(from, d);
                    // Nothing below the cut's layer joins the trunk.
                    if (BlockPos.getY(n) < oy || !near(n) || trunk.containsKey(n)) continue;
                    BlockState s = at(n);
                    if (!Wood.joins(block, fs, s, d[1] > 0) || Placed.shielded(level, BlockPos.of(n))) continue;
                    trunk.put(n, s);
                    gone.add(n);
                    queue.add(n);
                    // With 4 cut cells and max_logs 100, the 97th standing log refuses the tree.
                    if (++logs + cut.size() > Config.maxLogs()) return false; // the cut's logs count too
                }
            }
            return true;
        }

        /** The crown, flooded from the trunk through faces. False when over max_blocks. */
        boolean grow() {
            ArrayDeque<Step> queue = new ArrayDeque<>();
            // Trunk cells start visited, so the crown never takes them.
            LongOpenHashSet visited = new LongOpenHashSet(trunk.keySet());
            for (long c : trunk.keySet()) queue.add(new Step(c, 0, 0, false));
            boolean distance = type.rule() == TreeType.Rule.DISTANCE;
            while (!queue.isEmpty()) {
                Step st = queue.poll();
                for (int[] d : FACES) {
                    long n = step(st.pos(), d);
                    if (visited.contains(n) || !near(n)) continue;
                    BlockState s = at(n);
                    // The number of face steps from the trunk, air cells included.
                    int depth = st.depth() + 1;
                    if (type.isCrown(s)) {
                        // a leaf nearer to some other log than to this trunk belongs to that log
                        if (distance && (depth > LEAF_REACH || !st.gapped() && s.hasProperty(LeavesBlock.DISTANCE)
                                && s.getValue(LeavesBlock.DISTANCE) < depth)) continue;
                        // A skipped leaf stays unvisited, so another path, such as one across a
                        // gap, may still take it.
                        visited.add(n);
                        crown.put(n, s);
                        gone.add(n);
                        if (++others > Config.maxBlocks()) return false;
                        queue.add(new Step(n, depth, 0, st.gapped()));
                    } else if (st.run() < type.maxCrownGap() && s.isAir()) {
                        visited.add(n);
                        // Air cells only carry the search; they are never parts.
                        queue.add(new Step(n, depth, st.run() + 1, true));
                    }
                }
            }
            return true;
        }

        /** Decor and dependants, held by the tree or by each other. False when over max_blocks. */
        boolean attach() {
            // Support sees every gone cell as air, including parts attached below.
            Support support = new Support(level, gone);
            ArrayDeque<Long> queue = new ArrayDeque<>();
            // Cut cells are not sources: nothing hangs on a gone log.
            for (long c : trunk.keySet()) if (!cut.contains(c)) queue.add(c);
            queue.addAll(crown.keySet());
            while (!queue.isEmpty()) {
                long from = queue.poll();
                boolean fromTree = !attached.containsKey(from);
                for (int[] d : FACES) {
                    long n = step(from, d);
                    if (ours(n) || cut.contains(n) || !near(n)) continue;
                    BlockState s = at(n);
                    if (s.isAir()) continue;
                    // a hanging block is held from above, any other from below
                    boolean hangs = TreeType.hanging(s);
                    // From the tree, a hanging block may sit level with or below its holder, any
                    // other level with or above. From an attached block only straight below or
                    // straight above counts.
                    boolean held = fromTree ? (hangs ? d[1] <= 0 : d[1] >= 0) : d[1] == (hangs ? -1 : 1);
                    if (!(held && type.isDecor(s)) && !support.dependsOn(BlockPos.of(n), s)) {
                        // A block whose survival Support cannot tell is watched; if it is taken
                        // later, it is no longer watched.
                        if (support.unknown) watch.add(n);
                        continue;
                    }
                    watch.remove(n);
                    attached.put(n, s);
                    gone.add(n);
                    if (++others > Config.maxBlocks()) return false;
                    queue.add(n);
                }
            }
            return true;
        }

        Tree plan(float yaw) {
            // the cut's footprint: every trunk cell in its layer, gone or standing
            int x0 = ox, x1 = ox, z0 = oz, z1 = oz;
            List<BlockPos> roots = new ArrayList<>();
            for (long c : trunk.keySet()) {
                if (BlockPos.getY(c) != oy) continue;
                roots.add(BlockPos.of(c));
                x0 = Math.min(x0, BlockPos.getX(c));
                x1 = Math.max(x1, BlockPos.getX(c));
                z0 = Math.min(z0, BlockPos.getZ(c));
                z1 = Math.max(z1, BlockPos.getZ(c));
            }
            // Lengths are in thousandths of a block; hw is half the footprint's longer side, 1000
            // for a 2x2 trunk.
            int hw = Math.max(x1 - x0 + 1, z1 - z0 + 1) * 500;
            // The footprint's centre, so cells 10 and 11 give (10 + 11 + 1) * 500 = 11000, that is
            // 11.0.
            int fcx = (x0 + x1 + 1) * 500, fcz = (z0 + z1 + 1) * 500;
            int bin = Layout.snapYaw(yaw) / 1125;
            int px = Layout.pivotX(fcx, hw, bin), py = oy * 1000, pz = Layout.pivotZ(fcz, hw, bin);

            List<Tree.Part> parts = new ArrayList<>();
            for (var e : trunk.long2ObjectEntrySet())
                if (!cut.contains(e.getLongKey())) parts.add(part(e.getLongKey(), e.getValue(), false, px, py, pz, bin));
            int nLogs = parts.size();
            int top = 0, km = 0, rs = Integer.MAX_VALUE, cw = hw, most = 0;
            for (Tree.Part p : parts) {
                top = Math.max(top, p.k());
                km = Math.max(km, p.k());
            }
            // the crown: its lowest ring, its reach from the trunk and its commonest block
            Map<Block, Integer> count = new HashMap<>();
            BlockState leaf = null;
            for (var e : crown.long2ObjectEntrySet()) {
                Tree.Part p = part(e.getLongKey(), e.getValue(), true, px, py, pz, bin);
                parts.add(p);
                top = Math.max(top, p.k());
                // rs is the crown's lowest ring, counting any ring below the cut as 0.
                rs = Math.min(rs, Math.max(0, p.k()));
                // On a tie, the block that reached the count first keeps it.
                int c = count.merge(p.state().getBlock(), 1, Integer::sum);
                if (c > most) {
                    most = c;
                    leaf = p.state();
                }
                // Distance from the footprint's centre to the block's centre, plus half a block
                // for its far edge: block x 14 against 11000 gives 3500 + 500 = 4000.
                int dx = Math.abs(p.pos().getX() * 1000 + 500 - fcx), dz = Math.abs(p.pos().getZ() * 1000 + 500 - fcz);
                cw = Math.max(cw, Math.max(dx, dz) + 500);
            }
            for (var e : attached.long2ObjectEntrySet()) {
                Tree.Part p = part(e.getLongKey(), e.getValue(), true, px, py, pz, bin);
                parts.add(p);
                top = Math.max(top, p.k());
            }
            int h = top + 1;
            boolean[] logRings = new boolean[h];
            for (int i = 0; i < nLogs; i++) logRings[parts.get(i).k()] = true;

            // first a drop onto what is under the cut, then, lying, onto the ground in front
            long under = BlockPos.asLong(ox, oy - 1, oz);
            // A crown or attached part right under the cut hangs there: the drop is measured from
            // one cell lower and fd adds that cell back.
            boolean hang = crown.containsKey(under) || attached.containsKey(under);
            int gap = drop(ox, oy - 1 - (hang ? 1 : 0), oz);
            int fd = gap + (hang ? 1 : 0);
            double fx = (px - Layout.sin(bin) * 3 / 20) / 1000.0, fz = (pz + Layout.cos(bin) * 3 / 20) / 1000.0;
            // The ground in front is measured from below the hinge once it has dropped by fd.
            int dr = drop((int) Math.floor(fx), oy - fd - 1, (int) Math.floor(fz));
            FallSpec spec = FallSpec.sized(h, FLAT, gap, hang, dr, km, Math.min(rs, h));

            List<BlockPos> watched = new ArrayList<>();
            for (long c : watch) watched.add(BlockPos.of(c));
            return new Tree(origin, parts, px, py, pz, bin, spec, logRings, origin, gap, hang, nLogs,
                    parts.size() - nLogs, hw, cw, state, leaf, roots, base(roots), trunk.size(), watched);
        }

        static Tree.Part part(long c, BlockState s, boolean leaf, int px, int py, int pz, int bin) {
            // Offsets from the pivot in thousandths of a block.
            int wx = BlockPos.getX(c) * 1000 - px, wy = BlockPos.getY(c) * 1000 - py, wz = BlockPos.getZ(c) * 1000 - pz;
            return new Tree.Part(BlockPos.of(c), s, leaf, Layout.tx(wx, wz, bin), wy, Layout.tz(wx, wz, bin), Layout.ring(wy));
        }

        /** Empty cells straight down from {@code y}, stopping at a block, a fluid or the tree. */
        int drop(int x, int y, int z) {
            int n = 0;
            // At most MAX_DROP cells, and never past the build height.
            while (n < MAX_DROP && !level.isOutsideBuildHeight(y - n)) {
                long c = BlockPos.asLong(x, y - n, z);
                BlockState s = at(c);
                // A replaceable cell without fluid is empty; the tree's own parts stop the count.
                if (ours(c) || !s.canBeReplaced() || !s.getFluidState().isEmpty()) break;
                n++;
            }
            return n;
        }

        /** Where the trunk meets the ground: down from the footprint's first cell through its wood. */
        BlockPos base(List<BlockPos> roots) {
            // roots always holds at least the cut's own cell, which is the trunk's first entry.
            BlockPos b = roots.getFirst();
            for (BlockPos p : roots)
                if (p.getX() < b.getX() || p.getX() == b.getX() && p.getZ() < b.getZ()) b = p;
            for (int i = 0; i < Config.maxLogs(); i++) {
                BlockPos below = b.below();
                // The trunk's wood is followed below the cut until other blocks or a shielded log,
                // for at most max_logs cells.
                if (!Wood.sameWood(block, at(below.asLong())) || Placed.shielded(level, below)) break;
                b = below;
            }
            return b;
        }
    }
}
