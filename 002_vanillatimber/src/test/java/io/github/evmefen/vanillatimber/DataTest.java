/*
 * Puts data-pack files, an extra mod jar or old-style scoreboard state into a fresh game folder,
 * then runs the game with typed lines and reads back what it printed. Trees come from
 * FellingTest.oak. Several checks depend on the order in which block queries print, found with
 * indexOf starting after an earlier match. Two runs of one Game share its folder, so state saved
 * by the first run is there for the second.
 */
package io.github.evmefen.vanillatimber;

import static io.github.evmefen.vanillatimber.FellingTest.oak;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;

/** Data packs, other mods and saved worlds through the start: files put in place, typed input, output read back. */
class DataTest {
    /**
     * Creates the missing parent folders first, because Files.writeString does not create them and
     * the pack paths are several levels deep.
     */
    static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @Test
    void t11ADataPackTreeTypeFellsItsTrunkAndTimberNeverKeepsALogStanding() throws Exception {
        Game g = new Game();
        Path data = g.dir.resolve("saves/world/datapacks/trees/data");
        // A plank trunk type declared through a block tag, together with a never tag that lists
        // oak logs, means the plank tree at x 2 should fall and the oak at x 12 should stay.
        write(data.resolve("demo/timber/tree_type/plank.json"), "{\"trunk\": \"#demo:trunks\"}");
        write(data.resolve("demo/tags/block/trunks.json"), "{\"values\": [\"minecraft:oak_planks\"]}");
        write(data.resolve("timber/tags/block/never.json"), "{\"values\": [\"minecraft:oak_log\"]}");
        String out = g.run(List.of(), "/fill 0 -57 -2 4 -56 2 minecraft:oak_leaves", "/fill 2 -60 0 2 -55 0 minecraft:oak_planks",
                oak(12), "hold minecraft:iron_axe", "break 2 -60 0", "break 12 -60 0", "tick 60", "block 2 -57 0", "block 12 -57 0", "quit");
        assertTrue(out.contains("tree types: [timber:crimson_fungus, timber:huge_mushroom, demo:plank,"), out);
        // Searching for the log only after the air match checks the order: the query at x 2 prints
        // air first, and the one at x 12 prints an oak log after it.
        int air = out.indexOf("Block{minecraft:air}"), log = out.indexOf("Block{minecraft:oak_log}", air);
        assertTrue(air >= 0 && log > air, out);
    }

    @Test
    void t12ADataPackCancelFunctionKeepsTheTreeStanding() throws Exception {
        Game g = new Game();
        Path data = g.dir.resolve("saves/world/datapacks/guard/data");
        write(data.resolve("demo/function/deny.mcfunction"), "return 1\n");
        // The function returns 1 and is listed in timber's cancel function tag, so the oak at x 2
        // should stay; once the pack is disabled, the oak at x 12 should fall.
        write(data.resolve("timber/tags/function/api/cancel.json"), "{\"values\": [\"demo:deny\"]}");
        String out = g.run(List.of(), "/data get storage timber:meta", oak(2), "hold minecraft:iron_axe", "break 2 -60 0", "tick 60",
                "block 2 -57 0", "/datapack disable \"file/guard\"", oak(12), "break 12 -60 0", "tick 60", "block 12 -57 0", "quit");
        assertTrue(out.contains("{version:\"2.0.0\",version_id:20000,"), out);
        int log = out.indexOf("Block{minecraft:oak_log}"), air = out.indexOf("Block{minecraft:air}", log);
        assertTrue(log >= 0 && air > log, out);
    }

    @Test
    void t13AWorldOfTheOldDataPackBringsItsConfigOffPlayersAndPlacedLogs() throws Exception {
        Game g = new Game();
        // The first run leaves the old pack's state: radius 20 as a score, felling turned off for
        // Player, and the stump cell 2,-60,0 marked as placed under key 0,0.
        g.run(List.of(), "/scoreboard objectives add timber.config dummy", "/scoreboard players set #radius timber.config 20",
                "/scoreboard objectives add timber.off dummy", "/scoreboard players set Player timber.off 1",
                "/data merge storage timber:placed {o:{\"0,0\":{\"2,-60,0\":1b}}}", "quit");
        Files.delete(g.dir.resolve("config/timber.json")); // the old pack kept its settings in scores only
        String out = g.run(List.of(), "/timber config radius", "/trigger timber", "tick 2", oak(2), "hold minecraft:iron_axe",
                "break 2 -60 0", "tick 60", "block 2 -59 0", "/scoreboard objectives list", "quit");
        // The radius comes from the score, /trigger flips the stored off state to enabled, the
        // marked stump keeps the log above it, and only the timber objective is left.
        assertTrue(out.contains("radius = 20 "), out);
        assertTrue(out.contains("Timber enabled for you."), out);
        assertTrue(out.contains("Block{minecraft:oak_log}"), out);
        assertTrue(out.contains("There are 1 objective(s): timber\n"), out);
    }

    @Test
    void t14AnotherFellingModInTheModsFolderIsWarnedAbout() throws Exception {
        Game g = new Game();
        Files.createDirectories(g.dir.resolve("mods"));
        // The try block closes the jar, so its single fabric.mod.json entry is complete before the
        // game scans the mods folder.
        try (var jar = new JarOutputStream(Files.newOutputStream(g.dir.resolve("mods/fallingtree.jar")))) {
            jar.putNextEntry(new ZipEntry("fabric.mod.json"));
            jar.write("{\"id\": \"fallingtree\", \"name\": \"FallingTree\", \"version\": \"1.0\"}".getBytes(StandardCharsets.UTF_8));
        }
        String out = g.run(List.of(), "tick 2", "quit");
        assertTrue(out.contains("[chat] Timber: FallingTree is also installed and fells trees too. Remove one of them."), out);
    }

    @Test
    void t15ChopsPaidBeforeARestartStillCount() throws Exception {
        Game g = new Game();
        // With chops 1, this run pays two hits and the next run three, five in all; in t6 four
        // hits leave the tree standing and the fifth fells it. The second run sets no chops value,
        // so it relies on the value saved in timber.json.
        g.run(List.of(), "/timber config chops 1", "tick 20", oak(2), "hold minecraft:iron_axe", "break 2 -60 0", "break 2 -60 0", "tick 10", "quit");
        String out = g.run(List.of(), "hold minecraft:iron_axe", "break 2 -60 0", "break 2 -60 0", "break 2 -60 0", "tick 5",
                "block 2 -55 0", "quit");
        assertTrue(out.contains("Block{minecraft:air}"), out);
    }
}
