package io.github.evmefen.vanillatimber;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Timber's page in Profet Settings through the start: clicks and keys in GUI pixels (480x270), values read back
 *  from /timber config, timber.json and screenshots (4 pixels a GUI pixel). Each `shot` also lets the page draw. */
class SettingsPageTest {
    static String shot(Game g, String name) {
        return "shot " + g.dir.resolve(name + ".png");
    }

    static BufferedImage img(Game g, String name) throws Exception {
        return ImageIO.read(g.dir.resolve(name + ".png").toFile());
    }

    /** The accent orange (marked preset, Custom), hovered or not; grey and white are not. */
    static boolean orange(int rgb) {
        // Red minus blue above 80. Grey and white have equal channels, so their difference is 0.
        return (rgb >> 16 & 255) - (rgb & 255) > 80;
    }

    static String config(Game g) throws Exception {
        return Files.readString(g.dir.resolve("config/timber.json"));
    }

    @Test
    void p2ChangedFilterShowsChangedRowsTheirResetArrowsAndTheMenuResetsAll() throws Exception {
        Game g = new Game();
        // The first shot lets the page draw before any click lands on it.
        String out = g.run(List.of(), "config vanilla_timber", shot(g, "a"), "click 323 113", "click 323 219", // chop mode on, protect off
                "click 297 31", shot(g, "b"), // Changed (2): the two rows alone, protect second
                "click 302 105", "/timber config protect", // its reset arrow
                "click 332 31", "click 308 60", "/timber config chops", "quit"); // ⋯, Reset all mods
        // The reset arrow brought protect back to 1. Reset all mods brought chops back to 0.
        assertTrue(out.contains("[chat] protect = 1 ("), out);
        assertTrue(out.contains("[chat] chops = 0 ("), out);
    }

    @Test
    void p3APresetSetsItsValuesAndIsMarkedElseCustom() throws Exception {
        Game g = new Game();
        g.run(List.of(), "config vanilla_timber", shot(g, "a"), "click 213 72", shot(g, "chop"), "click 323 219", shot(g, "custom"), "quit");
        assertTrue(config(g).contains("\"chops\": 1,"));
        BufferedImage chop = img(g, "chop"), custom = img(g, "custom");
        // At 4 pixels a GUI pixel, 852,288 is the clicked preset at GUI 213,72, and 708,288 is GUI
        // 177,72.
        assertTrue(orange(chop.getRGB(852, 288)) && !orange(chop.getRGB(708, 288)), "Chop mode marked, Default not");
        assertFalse(orange(custom.getRGB(852, 288)));
        // Scans 112x20 screenshot pixels (28x5 GUI pixels) for an orange Custom mark.
        assertTrue(Arrays.stream(custom.getRGB(587, 204, 112, 20, null, 0, 112)).anyMatch(SettingsPageTest::orange), "Custom");
    }

    @Test
    void p4ThePreviewFollowsTheHoveredRowOrPreset() throws Exception {
        Game g = new Game();
        g.run(List.of(), "config vanilla_timber", "move 150 192", shot(g, "sneak"), "move 150 219", shot(g, "protect"),
                "move 244 72", shot(g, "tidy"), "quit");
        int[] sneak = title(img(g, "sneak")), protect = title(img(g, "protect")), tidy = title(img(g, "tidy"));
        assertFalse(Arrays.equals(sneak, protect));
        assertFalse(Arrays.equals(protect, tidy));
    }

    static int[] title(BufferedImage img) {
        // Compares one 400x42 pixel area of the preview. Hovering something else has to change it.
        return img.getRGB(1419, 86, 400, 42, null, 0, 400);
    }

    @Test
    void p5CancelRestoresTheValuesOfWhenThePageOpenedAndTheMenuButtonSpot() throws Exception {
        Game g = new Game();
        // sneak is 2 before the page opens, so Cancel has to bring 2 back, not 1.
        String out = g.run(List.of(), "/timber config sneak 2", "config vanilla_timber", shot(g, "a"),
                "click 323 113", "click 264 192", "/timber config chops", "/timber config sneak", // chop mode on, Fell while 2 -> 1
                "scroll 200 150 -100", shot(g, "b"), "click 329 213", shot(g, "c"), "click 339 241", "quit"); // Menu button 0 -> 1, Cancel
        assertTrue(out.contains("[chat] chops = 1 (") && out.contains("[chat] sneak = 1 ("), out);
        // The Menu button row must look different after the click, even though Cancel later undoes
        // it.
        assertFalse(Arrays.equals(img(g, "b").getRGB(1015, 835, 270, 30, null, 0, 270), img(g, "c").getRGB(1015, 835, 270, 30, null, 0, 270)));
        // After Cancel, timber.json still holds the values from before the page opened.
        assertTrue(config(g).contains("\"sneak\": 2,") && config(g).contains("\"chops\": 0,"));
        // Cancel also writes the menu button choice back to 0.
        assertEquals("{\"choice\":0}", Files.readString(g.dir.resolve("config/profet_settings/menu_button.json")));
    }

    @Test
    void p6TabFocusesARowControlAndEnterAndArrowsDriveIt() throws Exception {
        Game g = new Game();
        // Nine tabs reach the Chop mode switch. Each later changed row puts a reset arrow in the
        // tab order, hence two tabs per row.
        g.run(List.of(), "config vanilla_timber", shot(g, "a"), "key tab", "key tab", "key tab", "key tab", "key tab",
                "key tab", "key tab", "key tab", "key enter", // Changed, ⋯, five presets, then the Chop mode switch
                "key tab", "key tab", "key right", "key tab", "key tab", "key right", "quit"); // past each changed row's reset arrow: Chops per tree, Fell while
        String c = config(g);
        assertTrue(c.contains("\"chops\": 1,") && c.contains("\"chop_curve\": 11,") && c.contains("\"sneak\": 1,"), c);
    }

    @Test
    void p9SendReachesTheReportServerAndTheNumberedReplyShows() throws Exception {
        Game g = new Game();
        String out = g.run(List.of(), "config vanilla_timber", shot(g, "a"), "click 54 241", "type Tree floats", "key tab",
                "type A birch stays up.", shot(g, "b"), "click 344 243", shot(g, "sent"), "quit");
        assertTrue(out.contains("[report #1] vanilla_timber 2.0.0 (lib 1.0.0): [2.0.0] Tree floats\n"), out);
        int ok = 0x8AE6B0; // "Sent as report #1. Thank you!" in green, wider than "Sending…"
        // getRGB returns ARGB, so alpha is masked off before comparing with ok.
        assertTrue(Arrays.stream(img(g, "sent").getRGB(700, 900, 80, 18, null, 0, 80)).anyMatch(c -> (c & 0xFFFFFF) == ok));
    }

    @Test
    void p10KofiOpensItsAddress() throws Exception {
        Game g = new Game();
        String out = g.run(List.of(), "config vanilla_timber", shot(g, "a"), "click 104 241", "quit");
        assertTrue(out.contains("Opening URI: https://ko-fi.com/example-creator"), out);
    }
}
