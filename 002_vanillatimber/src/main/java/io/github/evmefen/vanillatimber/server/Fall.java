package io.github.evmefen.vanillatimber.server;

import com.mojang.math.Transformation;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.core.Landing;
import io.github.evmefen.vanillatimber.core.Layout;
import io.github.evmefen.vanillatimber.core.Rig;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.net.TreeFall;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A felling tree: its state and the timeline it plays forward one tick at a time. Each tick it
 * sends local players who can take it a catch-up payload, and if anyone without the mod is
 * watching, spawns vanilla block displays and moves them.
 */
public final class Fall {
    /**
     * Block update flags for removing tree blocks; landing blocks are placed with Block.UPDATE_ALL
     * instead.
     */
    static final int STRICT = 818;
    /** Pop keyframes: tick, offset, rise, width scale, height scale, interpolation ticks. */
    static final int[][] POP = {{1, -125, 150, 1250, 700, 3}, {4, 100, -225, 800, 1450, 1}, {5, 500, 500, 0, 0, 2}};

    final ServerLevel level;
    public final Tree tree;
    public final Timeline tl;
    final ServerPlayer cutter;
    final double x, y0, z;
    final double lz, cy, cr;
    final float yaw;
    final ParticleOptions leafParticle;
    final ChunkPos chunk;
    private final Quaternionf right;
    private final List<ItemStack>[] ringDrops;
    private final List<ItemStack> leafDrops = new ArrayList<>();
    private final boolean[] landed;
    private final int[] landRing;
    private final List<List<ItemStack>> partLoot = new ArrayList<>();
    private final boolean[] resolved;
    private final LongOpenHashSet takenCells = new LongOpenHashSet();
    private final Display.BlockDisplay[] shown;
    private final float[] lb, ls;
    private final int[] lit;
    /** The tree's standing cells; light is not sampled inside them. */
    private LongOpenHashSet cells;
    private final boolean[] popping;
    private final double[] popRes;
    private final int kn, kt;
    private final double[] oy, oz;
    private final double[] corner = new double[3];
    private final double[] sent = new double[7];
    private double sentRes;
    private double lastY = Double.NaN;
    private float lastRot = Float.NaN;
    private boolean spawned;
    private final Knock knock;
    private Pending.Entry owed;
    private int held = -1;
    private final Set<UUID> sentTo = new HashSet<>();
    private TreeFall payload;

    public final int id;
    public final boolean poof;
    public int n = -1;
    public int rolled, dropped, payloads, placed, landedLogs, landedLeaves, landFailed;
    /** Rolled drop counts by item id. */
    public final Map<String, Integer> loot = new TreeMap<>();
    /** Chop build time, nanoseconds. */
    long chopNs;
    /** Nanoseconds per played tick, when timing is on. Null otherwise. */
    final long[] stepNs;
    /** Test hook, invoked once per tick after the displays are posed. */
    public static volatile Consumer<Fall> probe;

    /**
     * Builds the timeline, works out which parts land and where, and rolls the drops.
     */
    Fall(int id, ServerLevel level, Tree tree, ServerPlayer cutter, ItemStack tool, boolean drops, boolean[] land) {
        this.id = id;
        this.level = level;
        this.tree = tree;
        this.cutter = cutter;
        poof = Config.get(Config.Key.STYLE) == 1;
        tl = new Timeline(tree.spec(), tree.logRings(), land, poof);
        landed = tl.landed;
        stepNs = Falls.timed() ? new long[tl.end + 1] : null;
        // Tree coordinates are in thousandths of a block, so 1500 gives 1.5.
        x = tree.px() / 1000.0;
        y0 = tree.py() / 1000.0;
        z = tree.pz() / 1000.0;
        yaw = (float) tree.yaw();
        lz = -tree.hw() / 1000.0;
        // This halves rs + h: rs 2 and h 9 give 5500, which becomes 5.5.
        cy = (tree.spec().rs() + tree.spec().h()) * 500 / 1000.0;
        // cw * 9 / 20 is taken first and then scaled to blocks, so cw 2000 gives 900, which
        // becomes 0.9.
        cr = tree.cw() * 9 / 20 / 1000.0;
        leafParticle = Fx.leafParticle(tree.leaf());
        chunk = ChunkPos.containing(BlockPos.containing(x, y0, z));
        right = new Quaternionf(0.0, Layout.qs(tree.bin()), 0.0, Layout.qc(tree.bin()));
        int km = tree.spec().km();
        ringDrops = new List[km + 1];
        for (int k = 0; k <= km; k++) ringDrops[k] = new ArrayList<>();
        popping = new boolean[km + 1];
        popRes = new double[km + 1];
        shown = new Display.BlockDisplay[tree.parts().size()];
        lb = new float[shown.length];
        ls = new float[shown.length];
        lit = new int[shown.length];
        // lo and hi start at 0, so kn <= 0 <= kt even when every ring index is positive. oy and
        // oz, sized kt - kn + 1, are indexed by k - kn.
        int lo = 0, hi = 0;
        for (Tree.Part part : tree.parts()) {
            lo = Math.min(lo, part.k());
            hi = Math.max(hi, part.k());
        }
        kn = lo;
        kt = hi;
        // landRing must exist before reserve(), which reads it and may clear leaves to -1. The
        // loot loop below reads it afterwards, so a leaf that lost its cell rolls into leafDrops.
        landRing = landRings(tree, landed);
        // A leaf part that is neither a leaves block nor a full block does not land.
        for (int i = 0; i < landRing.length; i++) {
            Tree.Part p = tree.parts().get(i);
            if (landRing[i] < 0 || !p.leaf()) continue;
            if (p.state().getBlock() instanceof LeavesBlock) continue;
            if (!p.state().isCollisionShapeFullBlock(level, p.pos())) landRing[i] = -1;
        }
        reserve();
        // Sized after reserve(), with one flag per part that is set once its loot has been placed,
        // dropped or handed to its ring.
        resolved = new boolean[landRing.length];
        int idx = -1;
        for (Tree.Part part : tree.parts()) {
            idx++;
            partLoot.add(null);
            // With drops off, every partLoot entry stays null and nothing is rolled.
            if (!drops) continue;
            List<ItemStack> loot = Block.getDrops(part.state(), level, part.pos(), level.getBlockEntity(part.pos()), cutter, tool);
            for (ItemStack st : loot) {
                rolled += st.getCount();
                this.loot.merge(BuiltInRegistries.ITEM.getKey(st.getItem()).toString(), st.getCount(), Integer::sum);
            }
            if (landRing[idx] >= 0) {
                // Held back until the part lands; a refused placement returns it to the drops.
                partLoot.set(idx, loot);
            } else if (part.leaf()) leafDrops.addAll(loot);
            else ringDrops[part.k()].addAll(loot);
        }
        oy = new double[kt - kn + 1];
        oz = new double[kt - kn + 1];
        sent[0] = Double.NaN;
        knock = new Knock(this);
    }

    /**
     * Reserves a resting cell for each landing part, logs first, then leaves. A leaf with no
     * cell bursts instead of landing; a log with no cell drops its loot when it lands.
     */
    private void reserve() {
        boolean any = false;
        for (int r : landRing) any |= r >= 0;
        // With no landing part, restCell stays null, and land() and pose() check for that.
        if (!any) return;
        Pose rest = new Pose(tl.end);
        // The tree still stands while the fall is built, so without this its own blocks would fill
        // every cell inside it.
        own = new LongOpenHashSet();
        // The tree's own cells count as free while reserving.
        for (Tree.Part p : tree.parts()) own.add(p.pos().asLong());
        restCell = new long[landRing.length];
        Arrays.fill(restCell, Long.MIN_VALUE);
        // Pass 0 takes logs and pass 1 takes leaves, so logs get first pick, and takenCells keeps
        // two parts from sharing a cell.
        for (int pass = 0; pass < 2; pass++) for (int i = 0; i < landRing.length; i++) {
            Tree.Part p = tree.parts().get(i);
            if (landRing[i] < 0 || p.leaf() != (pass == 1)) continue;
            double[] e = rest.centre(p);
            // A leaf gets only the cell holding its centre, while a log may search nearby.
            BlockPos at = p.leaf() ? BlockPos.containing(e[0], e[1], e[2]) : nearestFree(e[0], e[1], e[2], rest.axis);
            if (at != null && free(at)) {
                restCell[i] = at.asLong();
                takenCells.add(at.asLong());
            } else {
                if (debugLand) Timber.LOG.info(
                        "[land] {} {} has no resting cell ({}): it {}",
                        p.leaf() ? "leaf" : "log", p.pos(), at, p.leaf() ? "bursts" : "drops");
                // A log keeps its ring, so it still lands, and land() hands its loot to the ring
                // when it has no cell.
                if (p.leaf()) landRing[i] = -1;
            }
        }
        // Cleared so that once reserving is done, free() relies on open() alone.
        own = null;
    }

    private long[] restCell; // indexed like landRing; MIN_VALUE when unreserved

    public static boolean debugLand = Boolean.getBoolean("vanilla_timber.selftest.debugland")
            || System.getProperty("vanilla_timber.selftest") != null;

    /**
     * The ring each landing part lands with, or {@code -1}. A log lands with its own ring if that
     * ring lands; leaves take the ring {@link Landing#leafRings} assigns them.
     */
    private static int[] landRings(Tree tree, boolean[] landed) {
        List<Tree.Part> parts = tree.parts();
        int[] out = new int[parts.size()];
        Arrays.fill(out, -1);
        List<Integer> logs = new ArrayList<>(), leaves = new ArrayList<>();
        for (int i = 0; i < out.length; i++) {
            Tree.Part p = parts.get(i);
            if (p.state().isAir()) continue;
            if (p.leaf()) leaves.add(i);
            else if (p.k() < landed.length && landed[p.k()]) {
                out[i] = p.k();
                logs.add(i);
            }
        }
        if (logs.isEmpty() || leaves.isEmpty()) return out;
        int[] gx = new int[logs.size()], gy = new int[gx.length], gz = new int[gx.length], gk = new int[gx.length];
        for (int j = 0; j < gx.length; j++) {
            Tree.Part p = parts.get(logs.get(j));
            gx[j] = p.tx();
            gy[j] = p.wy();
            gz[j] = p.tz();
            gk[j] = p.k();
        }
        int[] lx = new int[leaves.size()], ly = new int[lx.length], lz = new int[lx.length];
        for (int j = 0; j < lx.length; j++) {
            Tree.Part p = parts.get(leaves.get(j));
            lx[j] = p.tx();
            ly[j] = p.wy();
            lz[j] = p.tz();
        }
        int[] r = Landing.leafRings(lx, ly, lz, gx, gy, gz, gk);
        for (int j = 0; j < r.length; j++) out[leaves.get(j)] = r[j];
        return out;
    }

    private void owe() {
        // Runs once the tree has been removed and collects every stack not yet out, including loot
        // held for landing parts. Each later drop() or placement reports its stack to the entry,
        // and finish() closes it.
        List<ItemStack> left = new ArrayList<>();
        for (List<ItemStack> ring : ringDrops) left.addAll(ring);
        left.addAll(leafDrops);
        for (List<ItemStack> l : partLoot) if (l != null) left.addAll(l);
        owed = Pending.open(level, x, y0, z, left);
    }

    /**
     * Keeps the chunks around the tree loaded while the fall plays.
     */
    void hold() {
        // The radius is kept so unhold() releases the same one, and -1 means nothing is held.
        held = Hold.radius(tree.spec().h());
        Hold.add(level, chunk, held);
    }

    private void unhold() {
        if (held < 0) return;
        Hold.release(level, chunk, held);
        held = -1;
    }

    /**
     * Stops the rig altogether: drops every display, returns the held chunk.
     */
    void forget() {
        for (int i = 0; i < shown.length; i++) if (shown[i] != null) discard(i);
        unhold();
    }

    boolean holds(BlockPos pos) {
        // From the second tick on, the tree's blocks are gone, so no position belongs to it.
        if (n >= 1) return false;
        for (Tree.Part p : tree.parts()) if (p.pos().equals(pos)) return true;
        return false;
    }

    /**
     * Advances one tick and plays it. Returns {@code true} when the fall has resolved.
     */
    boolean step() {
        // n starts at -1, so the first call plays tick 0.
        n++;
        if (n == 0) {
            // First tick: only the anchor block is removed.
            if (tree.anchor() != null) remove(tree.anchor(), null);
        } else if (n == 1) {
            // Second tick: the rest of the tree goes.
            for (Tree.Part p : tree.parts()) if (!p.pos().equals(tree.anchor())) remove(p.pos(), p.state());
            // Neighbours that can no longer stand break with their drops.
            settle();
            // Collects only this fall's own lists, since settle() breaks neighbours with their own
            // drops.
            owe();
        }
        // New viewers get a payload or displays before this tick's movement.
        send();
        // Displays are spawned at most once, on the first tick that a viewer without the mod
        // tracks the chunk.
        if (!spawned && vanillaViewer()) spawn();
        pops();
        // Leaves that land stay shown; the rest go.
        if (n == tl.leavesGone) {
            for (int i = 0; i < shown.length; i++) if (shown[i] != null && tree.parts().get(i).leaf() && landRing[i] < 0) discard(i);
        }
        // The timeline arrays are indexed by tick, so n must not pass tl.end.
        Vec3 at = new Vec3(x, y0 + tl.dy[n], z);
        double pitch = tl.p[n] / 100.0;
        for (Timeline.Event e : tl.eventsAt(n)) fire(e, at, pitch);
        move(at, pitch);
        pose(pitch);
        knock.step(n);
        boolean done = n >= tl.end;
        if (done) finish(at);
        // Read once into a local so a concurrent change to the volatile field cannot null it
        // between the check and the call.
        Consumer<Fall> pr = probe;
        if (pr != null) pr.accept(this);
        return done;
    }

    /**
     * Jumps straight to the finished state: blocks gone, drops out.
     */
    void instantly() {
        for (Tree.Part p : tree.parts()) remove(p.pos(), p.state());
        settle();
        Vec3 at = new Vec3(x, y0, z);
        Fx.instant(level, this, at);
        Vec3 p = at.add(0, 0.5, 0);
        for (List<ItemStack> ring : ringDrops) {
            // hop false gives drop()'s wider, lower-rising spread.
            for (ItemStack s : ring) drop(s, p, false);
            ring.clear();
        }
        for (ItemStack s : leafDrops) drop(s, p, false);
        leafDrops.clear();
        Replant.plant(this);
        // Mark the timeline complete.
        n = tl.end;
    }

    /**
     * Stops the fall: removes the tree if it still stands and drops everything owed.
     */
    void abort() {
        // Before the second tick the tree still stands; remove it now.
        if (n < 1) {
            // At n == 0 only the anchor is gone, so the rest is still standing.
            for (Tree.Part p : tree.parts()) remove(p.pos(), p.state());
            settle();
        }
        // finish() then drops everything still held.
        finish(new Vec3(x, y0, z));
    }

    /**
     * Wakes the leaves around the tree and breaks watched blocks that can no longer survive.
     */
    private void settle() {
        wake();
        for (BlockPos q : tree.watch()) {
            BlockState s = level.getBlockState(q);
            if (!s.isAir() && !s.canSurvive(level, q)) level.destroyBlock(q, true);
        }
    }

    private void wake() {
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
        for (Tree.Part p : tree.parts()) for (Direction d : Direction.values()) {
            BlockState s = level.getBlockState(q.setWithOffset(p.pos(), d));
            if (s.getBlock() instanceof LeavesBlock) level.scheduleTick(q.immutable(), s.getBlock(), 1);
        }
    }


    /**
     * Removes the block at {@code pos} unless {@code expect} is given and the block there is no
     * longer its block.
     */
    private void remove(BlockPos pos, BlockState expect) {
        BlockState s = level.getBlockState(pos);
        // Only the tick-0 anchor call passes null, and every other call skips a cell whose block
        // has changed since the chop.
        if (expect != null && s.getBlock() != expect.getBlock()) return;
        // A waterlogged part leaves water behind.
        boolean wet = s.hasProperty(BlockStateProperties.WATERLOGGED) && s.getValue(BlockStateProperties.WATERLOGGED);
        level.setBlock(pos, wet ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), STRICT);
    }

    private boolean vanillaViewer() {
        // Any player tracking the chunk for whom Viewers.hidden is false needs the displays.
        for (ServerPlayer p : level.getChunkSource().chunkMap.getPlayers(chunk, false))
            if (!Viewers.hidden(p)) return true;
        return false;
    }

    private void send() {
        for (ServerPlayer p : level.getChunkSource().chunkMap.getPlayers(chunk, false)) {
            // Each player gets a payload once, keyed by UUID.
            if (!Viewers.local(p) || sentTo.contains(p.getUUID()) || !TreeFall.canSend(p)) continue;
            sentTo.add(p.getUUID());
            // Rebuilt only when the tick differs, so players arriving in the same tick share one
            // payload.
            if (payload == null || payload.elapsed() != n) payload = TreeFall.of(id, tree, n, landed, landRing, poof);
            payload.send(p);
            payloads++;
        }
    }

    private void spawn() {
        spawned = true;
        // Built here, since pose() reads it only for shown displays.
        cells = new LongOpenHashSet(tree.parts().size());
        for (Tree.Part p : tree.parts()) cells.add(p.pos().asLong());
        int bin = tree.bin();
        int ox = Layout.ox(bin), oz = Layout.oz(bin);
        int budget = Config.get(Config.Key.DISPLAY_CAP);
        // A viewer may arrive mid-fall, so displays start at the current tick's height and
        // rotation.
        float rot = (float) Rig.step(tl.p[n] / 100.0);
        Quaternionf identity = new Quaternionf();
        // Logs first, then leaves, within the display budget.
        for (int pass = 0; pass < 2; pass++) for (int i = 0; i < shown.length; i++) {
            Tree.Part p = tree.parts().get(i);
            if (p.leaf() == (pass == 0) || p.state().isAir()) continue;
            int ring = landRing[i];
            // Landing parts stay through landTick. Other leaves stay until leavesGone, or always
            // when it is negative. Other logs stay until their ring pops.
            boolean now = ring >= 0 ? n <= tl.landTick()
                    : p.leaf() ? n < tl.leavesGone || tl.leavesGone < 0
                    : tl.popTick[p.k()] < 0 || n < tl.popTick[p.k()];
            // The post-decrement means a budget of 3 spawns three displays and skips every later
            // part.
            if (!now || budget-- <= 0) continue;
            Transformation rest = Displays.of((p.tx() + ox) / 1000.0, (p.wy() - 3) / 1000.0, (p.tz() + oz) / 1000.0, identity, 1.006, 1.006, 1.006, right);
            shown[i] = Displays.spawn(level, p.state(), x, y0 + tl.dy[n], z, yaw, rot, rest);
            // -1 forces light() to send the first value, and an ease of 1 takes the sampled light
            // as it is.
            lit[i] = -1;
            light(i, p.pos(), 1f);
        }
        lastY = y0 + tl.dy[n];
        lastRot = rot;
        // At tick 0 the displays were just placed at the current pose, so pose() need not resend.
        if (n > 0) sent[0] = Double.NaN; // forces the next pose to be sent
    }

    private void discard(int i) {
        shown[i].discard();
        shown[i] = null;
    }

    private void pops() {
        int bin = tree.bin();
        // pc and mc mix the bin's cos and sin to split the keyframe offset into x and z.
        int pc = Layout.cos(bin) + Layout.sin(bin);
        int mc = Layout.cos(bin) - Layout.sin(bin);
        for (int k = 0; k < popping.length; k++) {
            int nk = tl.popTick[k];
            if (landed[k]) {
                // Landing rings never pop, and their blocks go down at landTick.
                if (n == tl.landTick()) land(k);
                // Landed displays go two ticks after the blocks are placed.
                if (n == tl.landTick() + 2) for (int i = 0; i < shown.length; i++)
                    if (shown[i] != null && landRing[i] == k) discard(i);
                continue;
            }
            if (nk < 0 || n < nk) continue;
            // u is 1 on the pop tick itself, so popTick 30 and n 33 give u 4.
            int u = n - nk + 1;
            if (u == 1) {
                popping[k] = true;
                // The residual tilt is frozen at pop start for the rotation of that ring's
                // displays.
                popRes[k] = sentRes;
            }
            if (u == 7) {
                // Keyframes end at u 5 with two interpolation ticks, so by u 7 the shrink has
                // played out.
                for (int i = 0; i < shown.length; i++) if (shown[i] != null && !tree.parts().get(i).leaf() && tree.parts().get(i).k() == k) discard(i);
            } else for (int[] key : POP) if (key[0] == u) {
                // Keyframe values are in thousandths: offset and rise are in blocks and the scales
                // are factors. So 1250 is 1.25 wide, and the last key shrinks the block to
                // nothing.
                double c = Math.cos(Math.toRadians(sentRes)), s = Math.sin(Math.toRadians(sentRes));
                // floorDiv rounds toward negative infinity, so negative offsets round down rather
                // than toward zero.
                int dx = Math.floorDiv(key[1] * pc, 10000), dz = Math.floorDiv(key[1] * mc, 10000);
                Quaternionf left = new Quaternionf().rotationX((float) Math.toRadians(popRes[k]));
                for (int i = 0; i < shown.length; i++) {
                    Tree.Part p = tree.parts().get(i);
                    if (shown[i] == null || p.leaf() || p.k() != k) continue;
                    double qx = p.tx() + dx, qy = p.wy() + key[2], qz = p.tz() + dz;
                    Displays.pose(shown[i], Displays.of(qx / 1000.0, (qy * c - qz * s) / 1000.0,
                            (qy * s + qz * c) / 1000.0, left, key[3] / 1000.0, key[4] / 1000.0, key[3] / 1000.0, right), key[5]);
                }
            }
        }
    }

    private void land(int k) {
        // This is the same final-frame pose reserve() used, so axis and lying match the reserved
        // cells.
        Pose pose = new Pose(tl.end);
        // Logs first, then leaves.
        for (int pass = 0; pass < 2; pass++) for (int i = 0; i < landRing.length; i++) {
            Tree.Part p = tree.parts().get(i);
            // resolved keeps a part from being placed twice and tells finish() that its loot is
            // settled.
            if (landRing[i] != k || resolved[i] || p.leaf() != (pass == 1)) continue;
            resolved[i] = true;
            BlockState st = p.state();
            if (!p.leaf() && pose.lying && st.hasProperty(BlockStateProperties.AXIS)) {
                // A lying log turns its axis to the fall direction.
                st = st.setValue(BlockStateProperties.AXIS, pose.axis);
            }
            // Landed leaves are not persistent, so they can decay.
            if (p.leaf() && st.hasProperty(LeavesBlock.PERSISTENT)) st = st.setValue(LeavesBlock.PERSISTENT, false);
            // put() checks the cell again, since the world may have changed since reserving.
            boolean ok = restCell != null && restCell[i] != Long.MIN_VALUE && put(BlockPos.of(restCell[i]), st, p.leaf());
            if (!ok) {
                if (debugLand) {
                    // What was there, whether it was reserved, and whether it is one of the tree's cells.
                    BlockPos at = restCell != null && restCell[i] != Long.MIN_VALUE ? BlockPos.of(restCell[i]) : null;
                    Timber.LOG.info("[land] part {} leaf={} refused at {}: taken {} state {} tree cell {}",
                            p.pos(), p.leaf(), at, at != null && takenCells.contains(at.asLong()),
                            at == null ? null : level.getBlockState(at), at != null && cells != null && cells.contains(at.asLong()));
                }
                landFailed++;
                // Refused: the loot drops with its ring.
                List<ItemStack> loot = partLoot.get(i);
                // From here it goes out with its ring's event or in finish().
                if (loot != null) ringDrops[k].addAll(loot);
            } else {
                if (p.leaf()) landedLeaves++;
                else landedLogs++;
                // Placed: its loot is accounted for in the pending entry.
                List<ItemStack> loot = partLoot.get(i);
                if (loot != null) for (ItemStack stack : loot) {
                    placed += stack.getCount();
                    if (owed != null) owed.drop(stack);
                }
            }
        }
    }

    /**
     * The tree's pose at frame {@code f}: the shared geometry for where each part's block sits.
     */
    private final class Pose {
        final double res, gy, top;
        final int f;
        /**
         * Indexed by ring minus kn, like oy and oz.
         */
        final double[] loy = new double[kt - kn + 1], loz = new double[kt - kn + 1];
        final Quaternionf left, orient;
        final Direction.Axis axis;
        final boolean lying;
        final Vector3f c = new Vector3f();

        Pose(int f) {
            this.f = f;
            double pitch = tl.p[f] / 100.0, rot = Rig.step(pitch);
            // res is the part of the pitch left over after Rig.step, which the display's own
            // rotation carries.
            res = pitch - rot;
            gy = tl.gy[f] / 1000.0;
            Rig.origins(res, tl.bn[f] / 100.0, gy, tree.spec().h(), kn, kt, loy, loz);
            left = new Quaternionf().rotationX((float) Math.toRadians(res));
            orient = new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(rot), 0f);
            // A lying log turns to whichever horizontal axis is closer to the bin's direction.
            axis = Math.abs(Layout.sin(tree.bin())) > Math.abs(Layout.cos(tree.bin())) ? Direction.Axis.X : Direction.Axis.Z;
            // Anything at 45 degrees or more either way counts as lying.
            lying = Math.abs(pitch) >= 45;
            top = y0 + tl.dy[f];
        }

        /** The world centre of a part's block. */
        double[] centre(Tree.Part p) {
            // Besides returning the world centre, this leaves the part's rest corner in the shared
            // corner field, and lieDeltas() reads that field right after the call.
            double sx = (p.leaf() ? tl.lx[f] : tl.gx[f]) / 1000.0;
            double sz = (p.leaf() ? tl.lz[f] : tl.gz[f]) / 1000.0;
            Rig.corner(p.tx() / 1000.0, p.wy() / 1000.0, p.tz() / 1000.0, p.k(), sx, gy, sz, res,
                    loy[p.k() - kn], loz[p.k() - kn], corner);
            Transformation t = Displays.of(corner[0], corner[1], corner[2], left, sx, gy, sz, right);
            orient.transform(t.getMatrix().transformPosition(0.5f, 0.5f, 0.5f, c));
            return new double[]{x + c.x, top + c.y, z + c.z};
        }
    }

    /** Quantises a rotation to the nearest signed axis permutation. */
    private static Quaternionf snap(Quaternionf q) {
        // Column by column, the largest unused row wins, so each row is used once and the result
        // is a signed permutation. Because bv starts at -1, some row is always picked.
        Matrix3f m = q.get(new Matrix3f()), r = new Matrix3f().zero();
        boolean[] used = new boolean[3];
        for (int c = 0; c < 3; c++) {
            int best = 0;
            float bv = -1;
            for (int row = 0; row < 3; row++) if (!used[row] && Math.abs(m.get(c, row)) > bv) {
                bv = Math.abs(m.get(c, row));
                best = row;
            }
            used[best] = true;
            r.set(c, best, Math.signum(m.get(c, best)));
        }
        return new Quaternionf().setFromNormalized(r);
    }

    /** Offsets within distance 2, excluding the origin. */
    private static final int[][] NEAR;

    static {
        List<int[]> l = new ArrayList<>();
        // This yields 32 offsets: 6 faces, 12 edges, 8 corners and 6 cells two straight out.
        for (int dy = -2; dy <= 2; dy++) for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            int d2 = dx * dx + dy * dy + dz * dz;
            if (d2 > 0 && d2 <= 4) l.add(new int[]{dx, dy, dz});
        }
        NEAR = l.toArray(new int[0][]);
    }

    /**
     * The free cell nearest the given point, with cells offset sideways from the log's length
     * costing extra; {@code null} if none lies within two blocks.
     */
    private BlockPos nearestFree(double ex, double ey, double ez, Direction.Axis along) {
        BlockPos at = BlockPos.containing(ex, ey, ez);
        if (free(at)) return at;
        // Cloned because the sort is in place and NEAR is shared.
        int[][] order = NEAR.clone();
        // fx, fy and fz are the point's offset from its cell centre, each in [-0.5, 0.5).
        double fx = ex - at.getX() - 0.5, fy = ey - at.getY() - 0.5, fz = ez - at.getZ() - 0.5;
        Arrays.sort(order, Comparator.comparingDouble(d -> {
            double cost = sq(d[0] - fx) + sq(d[1] - fy) + sq(d[2] - fz);
            // Sideways of the log's length costs extra.
            int across = along == Direction.Axis.X ? d[2] : d[0];
            // From a centred point, every offset in the plane of the log's length and the vertical
            // costs at most 4, and any sideways one costs at least 5.5, so all of the former are
            // tried first. Arrays.sort on objects is stable, so ties keep NEAR's order.
            return cost + (across != 0 ? 4.5 : 0);
        }));
        for (int[] d : order) if (free(at.offset(d[0], d[1], d[2]))) return at.offset(d[0], d[1], d[2]);
        return null;
    }

    private static double sq(double v) {
        return v * v;
    }

    // The tree's own cells, counted as free while reserving.
    private LongOpenHashSet own;

    private boolean free(BlockPos at) {
        // Cells in own skip open(), so only the build-height test applies to them, while
        // takenCells overrides both.
        return !takenCells.contains(at.asLong()) && ((own != null && own.contains(at.asLong()) && !level.isOutsideBuildHeight(at.getY())) || open(at));
    }

    private boolean open(BlockPos at) {
        return !level.isOutsideBuildHeight(at.getY()) && level.hasChunkAt(at)
                && level.getBlockState(at).canBeReplaced() && level.mayInteract(cutter, at);
    }

    /** Places a landed part; false if the cell is not open. */
    private boolean put(BlockPos at, BlockState st, boolean leaf) {
        if (!open(at)) return false;
        BlockState now = level.getBlockState(at);
        // Waterlogged only where there is water.
        if (st.hasProperty(BlockStateProperties.WATERLOGGED))
            st = st.setValue(BlockStateProperties.WATERLOGGED, now.getFluidState().is(Fluids.WATER));
        level.setBlock(at, st, Block.UPDATE_ALL);
        takenCells.add(at.asLong());
        if (leaf) {
            if (st.getBlock() instanceof LeavesBlock) level.scheduleTick(at, st.getBlock(), 1);
        } else Placed.addLanded(level, at);
        return true;
    }

    /** Whether any log part belongs to ring {@code k}. */
    private boolean ringExists(int k) {
        for (Tree.Part p : tree.parts()) if (!p.leaf() && p.k() == k) return true;
        return false;
    }

    private void fire(Timeline.Event e, Vec3 at, double pitch) {
        switch (e.kind()) {
            case CHOP -> Fx.chop(level, this, at);
            case LAND -> Fx.land(level, this, at);
            case CREAK -> Fx.creak(level, at);
            case CRACK -> Fx.crack(level, this, at);
            case WHOOSH -> Fx.whoosh(level, at);
            case IMPACT -> {
                List<Vec3> points = Fx.impact(level, this, at, pitch);
                // If the impact returns no points, drops fall back to half a block above the
                // pivot.
                if (points.isEmpty()) points.add(at.add(0, 0.5, 0));
                for (ItemStack s : leafDrops) drop(s, points.get(level.getRandom().nextInt(points.size())), false);
                // Cleared so finish() does not drop the leaf loot again.
                leafDrops.clear();
            }
            case THUD -> Fx.thud(level, at, e.volume(), e.pitch());
            case RING -> {
                Vec3 p = Fx.local(at, pitch, yaw, e.ring() + 0.5, lz);
                // The pop effect plays only for a ring that has logs and has started popping, but
                // its drops go out either way.
                if (ringExists(e.ring()) && popping[e.ring()]) Fx.ringPop(level, this, p, e.pitch());
                for (ItemStack s : ringDrops[e.ring()]) drop(s, p, true);
                // Cleared so POOF and finish() do not drop them twice.
                ringDrops[e.ring()].clear();
            }
            case INHALE -> Fx.inhale(level, at);
            case POOF -> {
                for (int i = 0; i < shown.length; i++) if (shown[i] != null) discard(i);
                Fx.poof(level, this, at, pitch);
                for (int k = 0; k < ringDrops.length; k++) if (!ringDrops[k].isEmpty()) {
                    Vec3 p = Fx.local(at, pitch, yaw, k + 0.5, lz);
                    for (ItemStack s : ringDrops[k]) drop(s, p, true);
                    ringDrops[k].clear();
                }
            }
            default -> {
            }
        }
    }

    private void move(Vec3 at, double pitch) {
        float rot = (float) Rig.step(pitch);
        // lastY and lastRot start as NaN, which equals nothing, so the first call always moves.
        if (at.y == lastY && rot == lastRot) return;
        lastY = at.y;
        lastRot = rot;
        for (var d : shown) if (d != null) d.snapTo(at.x, at.y, at.z, yaw, rot);
    }

    /**
     * Per landed part, the offset that carries it from its rest pose to its reserved cell as the
     * tree lies flat, plus the turn to flat and the leaves' square-up rotation.
     */
    private float[][] lieDelta;
    private Quaternionf leafSwap;
    private double lieTurn;

    private void lieDeltas() {
        lieDelta = new float[landRing.length][];
        Pose rest = new Pose(tl.end);
        double pitch = tl.p[tl.end] / 100.0, rot = Rig.step(pitch);
        // Rounds to the nearest multiple of 90, so pitch 83.5 gives flat 90 and lieTurn 6.5.
        double flat = Math.round(pitch / 90) * 90.0;
        lieTurn = flat - pitch;
        Quaternionf orient = new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(rot), 0f);
        Quaternionf back = new Quaternionf(orient).conjugate();
        Quaternionf flatLeft = new Quaternionf().rotationX((float) Math.toRadians(flat - rot));
        // Leaves turn by the nearest axis permutation so they land square.
        Quaternionf q = new Quaternionf(orient).mul(flatLeft).mul(right).conjugate();
        leafSwap = new Quaternionf(right).mul(snap(q)).mul(new Quaternionf(right).conjugate());
        Vector3f m0 = new Vector3f(), to = new Vector3f();
        for (int i = 0; i < landRing.length; i++) {
            // Parts that do not land or have no cell get no delta, and pose() checks for null.
            if (landRing[i] < 0 || restCell[i] == Long.MIN_VALUE) continue;
            Tree.Part p = tree.parts().get(i);
            double sx = (p.leaf() ? tl.lx[tl.end] : tl.gx[tl.end]) / 1000.0;
            double sy = tl.gy[tl.end] / 1000.0;
            double sz = (p.leaf() ? tl.lz[tl.end] : tl.gz[tl.end]) / 1000.0;
            rest.centre(p);
            // corner: the part's rest corner. m0: its centre offset when flat. to: the reserved
            // cell's centre in the tree's frame.
            double cx = corner[0], cy = corner[1], cz = corner[2];
            Displays.of(0, 0, 0, flatLeft, sx, sy, sz, right).getMatrix().transformPosition(0.5f, 0.5f, 0.5f, m0);
            BlockPos at = BlockPos.of(restCell[i]);
            // back undoes the display orientation, turning the world offset to the cell centre
            // into the tree's frame.
            back.transform((float) (at.getX() + 0.5 - x), (float) (at.getY() + 0.5 - rest.top), (float) (at.getZ() + 0.5 - z), to);
            lieDelta[i] = new float[]{(float) (to.x - m0.x - cx), (float) (to.y - m0.y - cy), (float) (to.z - m0.z - cz)};
        }
    }

    private boolean insetSent;
    private double lieSent;

    private void pose(double pitch) {
        double gx = tl.gx[n], gy = tl.gy[n], gz = tl.gz[n], lx = tl.lx[n], lz = tl.lz[n], bend = tl.bn[n];
        boolean inset = tl.landTick() >= 0 && tl.settled >= 0 && n > tl.settled;
        // lie stays 0 when no part was reserved, so lieDeltas() never runs with restCell null.
        double lie = landRing != null && restCell != null ? tl.lie(n) : 0;
        // Any change in the frame's values, or in the inset or lie flags, resends every display.
        if (sent[0] == pitch && sent[1] == bend && sent[2] == gx && sent[3] == gy && sent[4] == gz && sent[5] == lx && sent[6] == lz && inset == insetSent && lie == lieSent) return;
        insetSent = inset;
        lieSent = lie;
        // Computed once, the first time lie is positive.
        if (lie > 0 && lieDelta == null) lieDeltas();
        boolean first = Double.isNaN(sent[0]);
        sent[0] = pitch;
        sent[1] = bend;
        sent[2] = gx;
        sent[3] = gy;
        sent[4] = gz;
        sent[5] = lx;
        sent[6] = lz;
        // At tick 0 the displays already stand at this pose.
        if (first && n == 0) return;
        double res = pitch - Rig.step(pitch);
        // pops() reads this when a ring starts popping.
        sentRes = res;
        Rig.origins(res, bend / 100.0, gy / 1000.0, tree.spec().h(), kn, kt, oy, oz);
        Quaternionf left = new Quaternionf().rotationX((float) Math.toRadians(res));
        Quaternionf orient = new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(lastRot), 0f);
        Vector3f c = new Vector3f();
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        for (int i = 0; i < shown.length; i++) {
            Tree.Part p = tree.parts().get(i);
            // Popping logs are posed by pops() instead.
            if (shown[i] == null || (!p.leaf() && popping[p.k()])) continue;
            double sx = (p.leaf() ? lx : gx) / 1000.0;
            double sz = (p.leaf() ? lz : gz) / 1000.0;
            double sy = gy / 1000.0;
            Rig.corner(p.tx() / 1000.0, p.wy() / 1000.0, p.tz() / 1000.0, p.k(), sx, sy, sz, res, oy[p.k() - kn], oz[p.k() - kn], corner);
            Quaternionf lq = left;
            Transformation t;
            if (lie > 0 && landRing[i] >= 0 && lieDelta[i] != null) {
                // Ease toward the reserved cell.
                float[] dl = lieDelta[i];
                corner[0] += dl[0] * lie;
                corner[1] += dl[1] * lie;
                corner[2] += dl[2] * lie;
                // res + lieTurn equals flat - rot, so at lie 1 the rotation matches the flat pose
                // that lieDeltas() aimed at.
                lq = new Quaternionf().rotationX((float) Math.toRadians(res + lieTurn * lie));
                t = Displays.of(corner[0], corner[1], corner[2], lq, sx, sy, sz, right);
            } else t = Displays.of(corner[0], corner[1], corner[2], left, sx, sy, sz, right);
            if (lie > 0 && p.leaf() && landRing[i] >= 0 && leafSwap != null) {
                // Swap the leaf about its own centre.
                Vector3f mid = t.getMatrix().transformPosition(0.5f, 0.5f, 0.5f, new Vector3f());
                lq = new Quaternionf(lq).mul(leafSwap);
                Vector3f m2 = Displays.of(0, 0, 0, lq, sx, sy, sz, right).getMatrix().transformPosition(0.5f, 0.5f, 0.5f, new Vector3f());
                // Shifting the corner by the difference keeps the block's centre where it was
                // before the swap.
                corner[0] = mid.x - m2.x;
                corner[1] = mid.y - m2.y;
                corner[2] = mid.z - m2.z;
                t = Displays.of(corner[0], corner[1], corner[2], lq, sx, sy, sz, right);
            }
            if (inset && landRing[i] >= 0) {
                // Once settled, shrink landed parts slightly about their centre.
                Vector3f mid = t.getMatrix().transformPosition(0.5f, 0.5f, 0.5f, new Vector3f());
                // Scaling by 0.996 while moving the corner 0.4% toward the centre keeps the centre
                // fixed.
                final double f = 0.004;
                t = Displays.of(corner[0] + (mid.x - corner[0]) * f, corner[1] + (mid.y - corner[1]) * f, corner[2] + (mid.z - corner[2]) * f, lq, sx * (1 - f), sy * (1 - f), sz * (1 - f), right);
            }
            Displays.pose(shown[i], t, 1);
            orient.transform(t.getMatrix().transformPosition(0.5f, 0.5f, 0.5f, c));
            // lastY was set by move() earlier this tick.
            cell.set(Math.floor(x + c.x), Math.floor(lastY + c.y), Math.floor(z + c.z));
            // Light is not sampled inside the tree's own cells.
            if (!cells.contains(cell.asLong())) light(i, cell, 0.2f);
        }
    }

    /**
     * Eases the displayed light toward the cell's light, and sends only when the packed value
     * actually changes.
     */
    private void light(int i, BlockPos cell, float ease) {
        int l = Displays.lightAt(level, cell);
        // With an ease of 0.2, a jump from 0 to 15 shows as 3, then 5.4, then 7.3 over successive
        // ticks.
        lb[i] += (LightCoordsUtil.block(l) - lb[i]) * ease;
        ls[i] += (LightCoordsUtil.sky(l) - ls[i]) * ease;
        int b = Math.round(lb[i]), sk = Math.round(ls[i]);
        int packed = LightCoordsUtil.pack(b, sk);
        // Only a change in the rounded, packed pair reaches the display.
        if (packed == lit[i]) return;
        lit[i] = packed;
        Displays.light(shown[i], b, sk);
    }

    private void finish(Vec3 at) {
        for (int i = 0; i < shown.length; i++) if (shown[i] != null) discard(i);
        Vec3 p = at.add(0, 0.5, 0);
        for (List<ItemStack> ring : ringDrops) {
            for (ItemStack s : ring) drop(s, p, true);
            ring.clear();
        }
        for (ItemStack s : leafDrops) drop(s, p, true);
        leafDrops.clear();
        // Loot of parts that never landed drops here, once.
        for (int i = 0; i < partLoot.size(); i++) {
            List<ItemStack> loot = partLoot.get(i);
            // resolved covers parts placed in land() and parts whose loot already went to their
            // ring.
            if (loot == null || resolved[i]) continue;
            resolved[i] = true;
            for (ItemStack s : loot) drop(s, p, true);
        }
        // Closed only after every drop above has been reported to it.
        if (owed != null) {
            owed.close();
            owed = null;
        }
        Replant.plant(this);
        unhold();
    }

    private void drop(ItemStack stack, Vec3 at, boolean hop) {
        if (stack.isEmpty()) return;
        dropped += stack.getCount();
        // Counted and reported before choosing where the item appears.
        if (owed != null) owed.drop(stack);
        // Items go to the cutter only while the cutter is still in this level; otherwise they
        // scatter from the given point.
        if (Config.get(Config.Key.DROPS) == 1 && !cutter.isRemoved() && cutter.level() == level) {
            ItemEntity item = new ItemEntity(level, cutter.getX(), cutter.getY(), cutter.getZ(), stack, 0, 0, 0);
            item.setPickUpDelay(0);
            level.addFreshEntity(item);
            return;
        }
        RandomSource r = level.getRandom();
        // Velocities are in thousandths of a block per tick. A hop gives ±0.06 sideways and 0.20
        // to 0.26 up; otherwise the range is ±0.14 sideways and 0.18 to 0.32 up.
        double dx = hop ? r.nextInt(121) - 60 : r.nextInt(281) - 140;
        double dy = hop ? 200 + r.nextInt(61) : 180 + r.nextInt(141);
        double dz = hop ? r.nextInt(121) - 60 : r.nextInt(281) - 140;
        ItemEntity item = new ItemEntity(level, at.x, at.y, at.z, stack, dx / 1000.0, dy / 1000.0, dz / 1000.0);
        // A scattered item waits 10 ticks before it can be picked up, while one given at the
        // cutter can be picked up at once.
        item.setPickUpDelay(10);
        level.addFreshEntity(item);
    }

    public float yaw() {
        return yaw;
    }

    public double knockMs() {
        return knock.meanMs();
    }

    public double knockMaxMs() {
        return knock.maxMs();
    }

    public int knockFrames() {
        return knock.frames();
    }

    public double pitch() {
        // n is -1 before the first step, so tick 0 is used then.
        return tl.p[Math.max(n, 0)] / 100.0;
    }

    public double pivotY() {
        return y0 + tl.dy[Math.max(n, 0)];
    }

    /** The fall's pivot in world space. */
    public Vec3 pivot() {
        return new Vec3(x, pivotY(), z);
    }

    /** Chop build time in milliseconds. */
    public double chopMs() {
        return chopNs / 1e6;
    }

    /** The time spent on tick {@code i} in milliseconds; NaN when timing is off or {@code i} is out of range. */
    public double frameMs(int i) {
        return stepNs == null || i < 0 || i >= stepNs.length ? Double.NaN : stepNs[i] / 1e6;
    }

    public boolean[] landed() {
        return landed;
    }

    public int[] landRing() {
        return landRing;
    }

    public record Live(Display.BlockDisplay display, Tree.Part part) {
    }

    public List<Live> live() {
        List<Live> out = new ArrayList<>();
        for (int i = 0; i < shown.length; i++) if (shown[i] != null && !shown[i].isRemoved()) out.add(new Live(shown[i], tree.parts().get(i)));
        return out;
    }

    public boolean spawned() {
        return spawned;
    }

    public int standing() {
        int c = 0;
        // Counts only parts whose exact state is still in place, compared as shared BlockState
        // instances.
        for (Tree.Part p : tree.parts()) if (level.getBlockState(p.pos()) == p.state()) c++;
        return c;
    }

    public int displays() {
        int c = 0;
        for (var d : shown) if (d != null && !d.isRemoved()) c++;
        return c;
    }
}
