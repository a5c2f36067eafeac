package io.github.evmefen.vanillatimber.server;

import static org.junit.jupiter.api.Assertions.*;

import io.github.evmefen.vanillatimber.core.FallSpec;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockStorage;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** TreeScan on trees built on the stand-in level's floor, each test at its own x. */
class TreeScanTest {
    static ServerLevel level;
    /**
     * JUnit makes a new instance for each test by default, so built holds only that test's blocks.
     */
    final Set<BlockPos> built = new HashSet<>();

    @BeforeAll
    static void world() {
        Fixture.init();
        MinecraftServer server = new MinecraftServer(Fixture.temp("timber-world"), false);
        server.start();
        level = server.overworld();
    }

    @BeforeEach
    void defaults() {
        // Tests change MAX_LOGS and PROTECT, so each test starts from the defaults.
        Config.reset();
    }

    /** y counts from the first cell above the floor. */
    static BlockPos at(int x, int y, int z) {
        // y 0 is the first cell above the floor, at FLOOR_Y + 1.
        return new BlockPos(x, BlockStorage.FLOOR_Y + 1 + y, z);
    }

    void put(BlockPos p, Block b) {
        built.add(p);
        level.setBlock(p, b.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    }

    /** Leaves in the square of radius r around the trunk cells [x0,x1]x[z0,z1] at height y, corners cut when asked. */
    void leaves(int x0, int x1, int z0, int z1, int y, int r, boolean corners, Block leaf) {
        for (int x = x0 - r; x <= x1 + r; x++)
            for (int z = z0 - r; z <= z1 + r; z++) {
                // A corner is outside the trunk on both x and z at once.
                boolean corner = (x < x0 || x > x1) && (z < z0 || z > z1);
                // Only air is filled, so leaves never replace a log or a leaf already placed.
                if (level.getBlockState(at(x, y, z)).isAir() && (corners || !corner)) put(at(x, y, z), leaf);
            }
    }

    /** An oak of n logs: leaves of radius 2 on the two layers below its top log, 1 beside it, a plus above it. */
    void oak(int x, int n) {
        // For n = 5: logs at y 0..4, leaves of radius 2 at y 2 and 3, radius 1 at y 4, and a plus
        // at y 5.
        for (int y = 0; y < n; y++) put(at(x, y, 0), Blocks.OAK_LOG);
        for (int y = n - 3; y < n - 1; y++) leaves(x, x, 0, 0, y, 2, true, Blocks.OAK_LEAVES);
        leaves(x, x, 0, 0, n - 1, 1, true, Blocks.OAK_LEAVES);
        leaves(x, x, 0, 0, n, 1, false, Blocks.OAK_LEAVES);
    }

    /** Lets each leaf find its vanilla distance to the nearest log (the stand-in's own leaf tick). */
    void settle() {
        // Ticking every leaf DECAY_DISTANCE times lets the distances spread across the whole
        // crown, whatever order the set yields.
        for (int i = 0; i < LeavesBlock.DECAY_DISTANCE; i++)
            for (BlockPos p : built) {
                BlockState s = level.getBlockState(p);
                if (s.getBlock() instanceof LeavesBlock) s.tick(level, p, level.getRandom());
            }
    }

    /** Breaks the log at p and scans for that cut at the given yaw. */
    static Tree fell(BlockPos p, float yaw) {
        BlockState log = level.getBlockState(p);
        // The log is removed before the scan, as in a real break; its state is kept to pass to the
        // scan.
        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return TreeScan.scan(level, p, log, yaw, null);
    }

    static Set<BlockPos> positions(Tree t) {
        return t.parts().stream().map(Tree.Part::pos).collect(Collectors.toSet());
    }

    static Tree.Part part(Tree t, BlockPos p) {
        return t.parts().stream().filter(q -> q.pos().equals(p)).findFirst().orElseThrow();
    }

    @Test
    void anOakIsExactlyItsLogsAndItsOwnLeavesNotItsNeighboursAndLandsOnItsHinge() {
        oak(0, 5);
        Set<BlockPos> oak = Set.copyOf(built);
        // With radius 2 at x 0 and x 5, the crowns meet between x 2 and x 3.
        oak(5, 5); // its crown touches ours: those leaves are nearer to its log
        settle();
        BlockPos cut = at(0, 0, 0);
        Tree standing = TreeScan.scan(level, cut, level.getBlockState(cut), 0f);
        assertEquals(oak, positions(standing), "before the break the cut log is a part");
        assertEquals(5, standing.logs());

        Tree t = fell(cut, 0f);
        Set<BlockPos> parts = new HashSet<>(oak);
        parts.remove(cut);
        assertEquals(parts, positions(t));
        assertEquals(4, t.logs());
        assertEquals(parts.size() - 4, t.leaves());
        // total counts the broken log as well: 4 logs left plus the cut one.
        assertEquals(5, t.total());
        assertEquals(List.of(cut), t.roots());
        assertEquals(cut, t.base());
        // hinge on the footprint's front (+z at yaw 0) edge; ring k is the layer k above the cut
        assertEquals(List.of(500, BlockStorage.FLOOR_Y * 1000 + 1000, 1000), List.of(t.px(), t.py(), t.pz()));
        Tree.Part log = part(t, at(0, 3, 0));
        // The log three layers up sits at wy 3000, 1000 behind the hinge, in ring 3.
        assertEquals(List.of(-500, 3000, -1000, 3), List.of(log.tx(), log.wy(), log.tz(), log.k()));
        assertArrayEquals(new boolean[] {false, true, true, true, true, false}, t.logRings());
        // The same spec that FallTest builds as OAK.
        assertEquals(FallSpec.sized(6, TreeScan.FLAT, 0, false, 0, 4, 2), t.spec());
    }

    @Test
    void aGiantSpruceCutAtOneCornerFallsWithItsWholeFootprintFromItsFrontEdge() {
        for (int x = 20; x <= 21; x++) for (int z = 0; z <= 1; z++) for (int y = 0; y < 8; y++) put(at(x, y, z), Blocks.SPRUCE_LOG);
        // The spruce's leaf radius is 3 at y 3..4, 2 at y 5..6, 1 at y 7 and 0 at y 8.
        for (int y = 3; y <= 8; y++) leaves(20, 21, 0, 1, y, y <= 4 ? 3 : y <= 6 ? 2 : y == 7 ? 1 : 0, true, Blocks.SPRUCE_LEAVES);
        settle();
        BlockPos cut = at(20, 0, 0);
        Tree t = fell(cut, 90f);
        Set<BlockPos> parts = new HashSet<>(built);
        parts.remove(cut);
        assertEquals(parts, positions(t));
        // Every cell of the bottom layer is a root, and each sits in ring 0 like the cut.
        assertEquals(Set.of(cut, at(21, 0, 0), at(20, 0, 1), at(21, 0, 1)), Set.copyOf(t.roots()));
        for (BlockPos p : List.of(at(21, 0, 0), at(20, 0, 1), at(21, 0, 1))) assertEquals(0, part(t, p).k());
        // 32 logs in the 2x2x8 trunk, less the cut one.
        assertEquals(31, t.logs());
        // yaw 90 faces -x: the hinge is the middle of the footprint's west edge
        assertEquals(List.of(8, 1000, 20000, 1000), List.of(t.bin(), t.hw(), t.px(), t.pz()));
        assertEquals(0, t.gap());
    }

    @Test
    void overMaxLogsIsTooBigAndABareTrunkIsNoTree() {
        // Cut at y 1 of an 18-log oak: 17 logs from the cut up, and the stump below.
        oak(40, 18);
        BlockPos cut = at(40, 1, 0);
        BlockState log = level.getBlockState(cut);
        Config.set(Config.Key.MAX_LOGS, 16);
        assertNull(TreeScan.scan(level, cut, log, 0f), "17 standing logs from the cut up (chop mode scans before the break)");
        assertTrue(TreeScan.tooBig);
        assertNull(fell(cut, 0f), "after the break the broken log still counts");
        assertTrue(TreeScan.tooBig);
        // A limit of 17 counts the broken log too, so the tree is felled with 16 logs left.
        Config.set(Config.Key.MAX_LOGS, 17);
        Tree t = TreeScan.scan(level, cut, log, 0f, null);
        assertEquals(16, t.logs(), "17 with the broken log: at the limit, still felled");
        assertFalse(TreeScan.tooBig);
        assertFalse(positions(t).contains(at(40, 0, 0)), "the stump stays");

        // A trunk of three logs with no leaves gives null without being too big.
        for (int y = 0; y < 3; y++) put(at(44, y, 0), Blocks.OAK_LOG);
        assertNull(fell(at(44, 0, 0), 0f));
        assertFalse(TreeScan.tooBig);
    }

    @Test
    void aPlayerPlacedLogOnTheTrunkStaysWhileProtectIsOn() {
        oak(60, 5);
        BlockPos placed = at(61, 2, 0);
        put(placed, Blocks.OAK_LOG);
        // Marked as placed; PROTECT is on after Config.reset.
        Placed.add(level, placed);
        settle();
        BlockPos cut = at(60, 0, 0);
        BlockState log = level.getBlockState(cut);
        // Broken once; both scans below reuse the saved state of that log.
        level.setBlock(cut, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(positions(TreeScan.scan(level, cut, log, 0f, null)).contains(placed));
        Config.set(Config.Key.PROTECT, 0);
        assertTrue(positions(TreeScan.scan(level, cut, log, 0f, null)).contains(placed));
    }
}
