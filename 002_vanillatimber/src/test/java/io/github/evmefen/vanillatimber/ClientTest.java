/*
 * Starts the game client through Game with a scripted oak and an axe in hand, then checks the
 * printed text: block states, render-pass counts and the load message. Each tree test builds its
 * input with with(), so the tree always comes first.
 */
package io.github.evmefen.vanillatimber;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Timber's client through the start; `shot` prints what the last level render pass was given. */
class ClientTest {
    /**
     * The two fills make a 5x2x5 leaf crown over a six-log trunk at x 2, z 0 (y -60 to -55), and
     * the third line puts the axe in hand.
     */
    static final String[] OAK = {"/fill 0 -57 -2 4 -56 2 minecraft:oak_leaves", "/fill 2 -60 0 2 -55 0 minecraft:oak_log",
            "hold minecraft:iron_axe"};

    /**
     * Copies OAK into a longer array, then appends the given lines; for two lines that is five
     * entries, with the given ones at indexes 3 and 4.
     */
    static String[] with(String... lines) {
        String[] all = Arrays.copyOf(OAK, OAK.length + lines.length);
        System.arraycopy(lines, 0, all, OAK.length, lines.length);
        return all;
    }

    @Test
    void c1AfterTimberConfigChopsTheClientKeepsAMinedLogForTheServerSoHeldAttackChopsOn() throws Exception {
        String out = new Game().run(List.of(), with("/timber config chops 1", "tick 20", "mine 2 -60 0 300", "tick 5", "block 2 -55 0", "quit"));
        assertTrue(out.contains("Block{minecraft:air}"), out); // predicted away, the log would end the held attack at one chop
    }

    @Test
    void c2AFallingTreeIsDrawnInTheLevelRenderPass() throws Exception {
        Game g = new Game();
        String out = g.run(List.of(), with("break 2 -60 0", "move 1 1", "shot " + g.dir.resolve("fall.png"), "quit"));
        assertTrue(out.matches("(?s).*\\(level pass: vertices \\{[^}]*solid_moving_block=\\d+.*"), out);
    }

    @Test
    void c3AChoppedCellGetsItsCutModel() throws Exception {
        Game g = new Game();
        String out = g.run(List.of(), with("/timber config chops 1", "move 1 1", "shot " + g.dir.resolve("a.png"),
                "break 2 -60 0", "move 1 1", "shot " + g.dir.resolve("b.png"), "quit"));
        // The first match comes from shot a, taken before the break, and the second from shot b
        // after it, so the chopped cell must add quads.
        Matcher m = Pattern.compile("section quads (\\d+)\\)").matcher(out);
        assertTrue(m.find(), out);
        int whole = Integer.parseInt(m.group(1));
        assertTrue(m.find() && Integer.parseInt(m.group(1)) > whole, out);
    }

    @Test
    void c7WithoutIrisTheCompatMixinIsSkipped() throws Exception {
        String out = new Game().run(List.of(), "quit");
        assertTrue(out.contains("Profet's Timber client loaded"), out);
        assertFalse(out.contains("irisshaders"), out); // Mixin would try to load Iris's ShadowRenderer
    }
}
