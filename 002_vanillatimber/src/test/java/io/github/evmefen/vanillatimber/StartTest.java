/*
 * Runs whole game sessions through Game.run, which takes launch arguments and then typed commands
 * in order, and checks the printed transcript plus files written under the game's dir. Each test
 * builds a fresh Game, so no world, screen or config state carries over from another test.
 * Screenshots from "shot" and the selftest output both land under g.dir, where the test reads them
 * back. Every command list ends in "quit" to close the session.
 */
package io.github.evmefen.vanillatimber;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The jobs through the start: typed input in, printed output and files read back. */
class StartTest {
    @Test
    void t1BreakingTheLowestLogFellsTheTreeIntoDrops() throws Exception {
        // Builds two leaf layers and a six-log oak column from y -60 to -55, queries the block at
        // -56, breaks the bottom log with an axe, waits 100 ticks and queries again.
        String out = new Game().run(List.of(),
                "/fill 0 -57 -2 4 -56 2 minecraft:oak_leaves", "/fill 1 -55 -1 3 -54 1 minecraft:oak_leaves",
                "/fill 2 -60 0 2 -55 0 minecraft:oak_log", "block 2 -56 0",
                "hold minecraft:iron_axe", "break 2 -60 0", "tick 100", "block 2 -56 0", "entities", "quit");
        // The air search starts at the log's index, so it can only match the second query of the
        // same block, after the fell.
        int log = out.indexOf("Block{minecraft:oak_log}"), air = out.indexOf("Block{minecraft:air}", log);
        assertTrue(log >= 0 && air > log, out);
        // The entity listing after that point must show an item entity line ending in a count and
        // oak_log; "(?s)" lets ".*" cross the line breaks.
        assertTrue(out.substring(air).matches("(?s).*ItemEntity\\[[^\n]*\\] \\d+ minecraft:oak_log\n.*"), out);
    }

    @Test
    void p8EscapeOpensThePauseMenuWithTheGolemButton() throws Exception {
        String out = new Game().run(List.of(), "key escape", "screen", "quit");
        assertTrue(out.contains("screen: PauseScreen"), out);
        assertTrue(out.contains("  GolemButton \"\" (Profet Settings)"), out);
    }

    @Test
    void c5ModMenuConfigureOpensTimbersSettingsPage() throws Exception {
        Game g = new Game();
        // The screenshot path is inside g.dir, so the image is read back from the same folder.
        String out = g.run(List.of(), "config vanilla_timber", "screen", "shot " + g.dir.resolve("timber.png"), "quit");
        assertTrue(out.contains("screen: ProfetSettingsScreen"), out);
        var img = ImageIO.read(g.dir.resolve("timber.png").toFile());
        assertEquals(1920, img.getWidth());
        // Pixel 960 is the middle of the 1920-wide shot; if it matched the corner, nothing would
        // have been drawn.
        assertNotEquals(img.getRGB(0, 0), img.getRGB(960, 200), "the page is drawn");
    }

    @Test
    void c4p7OnAServerThePageIsLockedUntilThePlayerIsMadeAnOperator() throws Exception {
        Game g = new Game();
        // As a plain player it opens the page, shoots it, clicks twice and reads chops; then it
        // leaves, ops the player, reopens, shoots, clicks once and reads chops again.
        String out = g.run(List.of("--multiplayer"), "config vanilla_timber", "shot " + g.dir.resolve("locked.png"),
                "click 323 137", "click 213 92", "console timber config chops", "key escape", "console op Player",
                "config vanilla_timber", "shot " + g.dir.resolve("operator.png"), "click 323 113", "tick 5", "console timber config chops", "quit");
        int op = out.indexOf("Made Player a server operator");
        // The 0 reading must come before the op message and the 1 reading after it, so the clicks
        // made while locked changed nothing.
        assertTrue(op > 0 && out.lastIndexOf("[server] chops = 0", op) > 0 && out.indexOf("[server] chops = 1", op) > op, out);
        int locked = ImageIO.read(g.dir.resolve("locked.png").toFile()).getRGB(1250, 215), open = ImageIO.read(g.dir.resolve("operator.png").toFile()).getRGB(1250, 215);
        // Red sits in bits 16 to 23 and blue in bits 0 to 7; amber means red tops blue by more
        // than 20, e.g. 0xC08000 gives 192 against 0.
        assertTrue((locked >> 16 & 0xFF) > (locked & 0xFF) + 20, "the amber lock note: " + Integer.toHexString(locked));
        assertFalse((open >> 16 & 0xFF) > (open & 0xFF) + 20, "no lock note: " + Integer.toHexString(open));
    }

    @Test
    void s1SelftestBootModeWritesResults() throws Exception {
        Game g = new Game();
        // No commands are given: the two system properties alone pick the selftest folder and the
        // boot mode.
        g.run(List.of("-Dvanilla_timber.selftest=" + g.dir.resolve("st"), "-Dvanilla_timber.selftest.mode=boot"));
        String json = Files.readString(g.dir.resolve("st/results.json"));
        assertTrue(json.contains("{\"name\":\"boot\",\"pass\":true"), json);
    }
}
