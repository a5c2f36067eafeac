/*
 * Tests the server-side work of a fall through Game: each test builds trees with oak, types
 * actions, then matches printed entity lists, block states, hand lines or the saved timber.json.
 * Tests that list entities pass --server, which Game hands to host.Main rather than to java,
 * because it does not start with -D or -X.
 */
package io.github.evmefen.vanillatimber;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The server jobs of a fall through the start: typed input in, printed output and files read back. */
class FellingTest {
    /** Typed lines that build an oak of six logs (y -60..-55) with a crown, its trunk at x, z 0. */
    static String oak(int x) {
        // The newline turns the result into two typed lines, since Game joins its lines with
        // newlines. For example, oak(12) gives leaves over x 10..14, z -2..2, y -57..-56, and logs
        // at x 12 from y -60 to -55.
        return "/fill " + (x - 2) + " -57 -2 " + (x + 2) + " -56 2 minecraft:oak_leaves\n/fill " + x + " -60 0 " + x + " -55 0 minecraft:oak_log";
    }

    @Test
    void t2DisplaysShowTheFallToAPlayerWithoutTheModAndWithoutAnimationDropsLandAtTheStump() throws Exception {
        String out = new Game().run(List.of("--server"), "/timber config animation 0", oak(2), oak(40),
                "hold minecraft:iron_axe", "break 2 -60 0", "tick 1", "entities",
                "/timber config animation 1", "break 40 -60 0", "tick 5", "entities", "quit");
        // After the split on this prefix, index 1 holds the entity list taken with animation off
        // and index 2 the list taken with animation on.
        String[] lists = out.split("entities: ");
        // Captures the x and z of each oak log item; each must lie within 1.5 of the stump centre
        // (2.5, 0.5), and the six logs must give six items.
        var item = Pattern.compile("ItemEntity\\[minecraft:item #\\d+ (-?[\\d.]+), -?[\\d.]+, (-?[\\d.]+)\\] \\d+ minecraft:oak_log").matcher(lists[1]);
        int logs = 0;
        for (; item.find(); logs++)
            assertTrue(Math.abs(Double.parseDouble(item.group(1)) - 2.5) < 1.5 && Math.abs(Double.parseDouble(item.group(2)) - 0.5) < 1.5, lists[1]);
        assertEquals(6, logs, lists[1]);
        assertFalse(lists[1].contains("BlockDisplay"), lists[1]);
        // More than 30 pieces after the split means at least 30 block displays are drawing the
        // fall.
        assertTrue(lists[2].split("BlockDisplay\\[").length > 30, lists[2]);
    }

    @Test
    void t3EachLogCostsDurabilityAndATreeTooBigForTheAxeBreaksIt() throws Exception {
        String out = new Game().run(List.of(), oak(2), "hold minecraft:iron_axe", "break 2 -60 0", "tick 5", "hand",
                "/fill 18 -3 -2 22 -2 2 minecraft:oak_leaves", "/fill 20 -60 0 20 -1 0 minecraft:oak_log",
                "hold minecraft:wooden_axe", "break 20 -60 0", "tick 5", "hand", "quit");
        assertTrue(out.contains("hand: 1 minecraft:iron_axe (damage 6/250)"), out);
        assertTrue(out.contains("hand: 0 minecraft:air"), out);
    }

    @Test
    void t4TheFallingTrunkKnocksBackAZombieInItsPath() throws Exception {
        String out = new Game().run(List.of("--server"), oak(2), "/summon minecraft:zombie 2 -60 4",
                "hold minecraft:iron_axe", "break 2 -60 0", "tick 60", "entities", "quit");
        // Only the z coordinate is captured, and a minus sign cannot match; starting from z 4, a
        // value above 6 means the trunk moved the zombie more than 2 blocks.
        var m = Pattern.compile("Zombie\\[minecraft:zombie #\\d+ 2\\.50, -60\\.00, ([\\d.]+)\\]").matcher(out);
        assertTrue(m.find(), out);
        assertTrue(Double.parseDouble(m.group(1)) > 6, out);
    }

    @Test
    void t5ReplantPlantsASaplingAtTheStump() throws Exception {
        String out = new Game().run(List.of(), "/timber config replant 1", oak(2), "hold minecraft:iron_axe",
                "break 2 -60 0", "tick 100", "block 2 -60 0", "quit");
        assertTrue(out.contains("Block{minecraft:oak_sapling}"), out);
    }

    @Test
    void t6ChopModeTakesSeveralHitsAndTheLastFells() throws Exception {
        String out = new Game().run(List.of(), "/timber config chops 1", "tick 20", oak(2), "hold minecraft:iron_axe",
                "break 2 -60 0", "break 2 -60 0", "break 2 -60 0", "break 2 -60 0", "tick 10", "block 2 -55 0", "hand",
                "break 2 -60 0", "tick 5", "block 2 -55 0", "quit");
        // The first block query, after four hits, must print the log and the second, after the
        // fifth hit, must print air; hand is read between them, so the damage is 4.
        int log = out.indexOf("Block{minecraft:oak_log}"), air = out.indexOf("Block{minecraft:air}");
        assertTrue(log >= 0 && air > log, out);
        assertTrue(out.contains("hand: 1 minecraft:iron_axe (damage 4/250)"), out);
    }

    @Test
    void t7APlacedLogIsNotFelled() throws Exception {
        // Only the stump goes in through place; the rest of the trunk is filled in by command.
        String out = new Game().run(List.of(), "place 2 -60 0 minecraft:oak_log", "/fill 2 -59 0 2 -55 0 minecraft:oak_log",
                "/fill 0 -57 -2 4 -56 2 minecraft:oak_leaves", "hold minecraft:iron_axe", "break 2 -60 0", "tick 60",
                "block 2 -60 0", "block 2 -59 0", "quit");
        int air = out.indexOf("Block{minecraft:air}"), log = out.indexOf("Block{minecraft:oak_log}", air);
        assertTrue(air >= 0 && log > air, out);
    }

    @Test
    void t8TriggerTimberTurnsFellingOffForThePlayer() throws Exception {
        String out = new Game().run(List.of(), "/trigger timber", "tick 2", oak(2), "hold minecraft:iron_axe",
                "break 2 -60 0", "tick 60", "block 2 -59 0", "quit");
        assertTrue(out.contains("Timber disabled for you."), out);
        assertTrue(out.contains("Block{minecraft:oak_log}"), out);
    }

    @Test
    void t9TimberConfigSetClampsShowsAndSavesTheValue() throws Exception {
        Game g = new Game();
        String out = g.run(List.of(), "/timber config radius 100", "/timber config radius", "quit");
        // 100 is above the 4..64 range, so the value becomes 64, and the saved file holds 64 as
        // well.
        assertTrue(out.contains("radius set to 64 (clamped from 100)"), out);
        assertTrue(out.contains("radius = 64 (4..64, default 12)"), out);
        assertTrue(Files.readString(g.dir.resolve("config/timber.json")).contains("\"radius\": 64,"));
    }
}
