/*
 * Builds the client-side screen tests as a chain of steps on a Script: each step runs an action,
 * waits some ticks, then checks a condition that returns null to pass or a message to fail. The
 * steps check that assets load, that the Game Menu's golem button opens the hub, the layouts at
 * three gui scales, each live preview frame by frame, the real mouse controls, Cancel, the
 * read-only and operator modes, the bug report, the crash note and the menu button placement. The
 * sections share Config, Preview.debugTime, TimberSettings.forced and ProfetSettings hooks.
 * Sections hand these back to defaults when they finish, so their order matters.
 */
package io.github.evmefen.vanillatimber.selftest;

import io.github.evmefen.profetsettings.MenuButton;
import io.github.evmefen.profetsettings.ModDef;
import io.github.evmefen.profetsettings.Preview;
import io.github.evmefen.profetsettings.ProfetSettings;
import io.github.evmefen.profetsettings.ProfetSettingsScreen;
import io.github.evmefen.profetsettings.Setting;
import io.github.evmefen.vanillatimber.client.ChopClient;
import io.github.evmefen.vanillatimber.client.ConfigHook;
import io.github.evmefen.vanillatimber.client.TimberScreen;
import io.github.evmefen.vanillatimber.client.ui.TimberSettings;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.server.Config;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.Identifier;

/** The settings screen end to end: opening, the live previews, every control, the presets,
 *  cancel, the read-only and operator modes, the bug report and the menu button. */
final class UiScenes {

    /**
     * Only static steps live here, so nothing creates an instance.
     */
    private UiScenes() {}

    /**
     * Every Timber setting key in the order the hub lists them, joined by single spaces; the
     * listing check compares the whole string, so adding, removing or reordering a setting means
     * updating this line.
     */
    private static final String KEYS = "chops chop_curve sneak protect animation style land_blocks drops knockback"
            + " trunk_damage replant require_axe durability max_logs max_blocks radius feedback display_cap slice_ms";
    /**
     * The on/off options that controls and cancel click at the switch point (-1f); each is
     * expected to flip between 0 and 1.
     */
    private static final String SWITCHES = "chops protect animation knockback replant require_axe durability feedback";

    /**
     * Appends every UI scene to the script in a fixed order and ends by putting the config, forced
     * mode and screen back to a neutral state.
     */
    static void add(Script s) {
        // The assets and translations first.
        s.run(mc -> {
            // Start from default values and gui scale 2 so the later checks see known numbers and
            // positions.
            reset();
            gui(mc, 2);
        }).waitTicks(10).check("ui: fonts, icon and language load", mc -> {
            for (String r : new String[] { "profet_settings:font/five.ttf",
                    "profet_settings:textures/gui/sprites/golem.png", "vanilla_timber:icon.png",
                    "vanilla_timber:textures/gui/preview/glow.png", "vanilla_timber:preview/swing.json" })
                if (mc.getResourceManager().getResource(Identifier.tryParse(r)).isEmpty()) return "missing " + r;
            // A missing key comes back as itself.
            for (String k : new String[] { "profet_settings.ui.done", "vanilla_timber.config.chops",
                    "vanilla_timber.preview.off.animation", "vanilla_timber.preset.chop" })
                if (I18n.get(k).equals(k)) return "untranslated " + k;
            // Null is the pass value for every check in this file; any string is shown as the
            // failure reason.
            return null;
        });

        // The Game Menu's golem button opens the hub.
        s.run(mc -> mc.gui.setScreen(new PauseScreen(true))).waitTicks(15)
         .check("ui: the Game Menu has exactly one golem button",
                mc -> { var g = golems(mc); return g.size() == 1 ? null : "golem buttons: " + g.size(); })
         .run(mc -> { var g = golems(mc).get(0); click(mc, g.getX() + 10, g.getY() + 10); })
         .waitTicks(30).check("ui: the golem button opens the hub", mc ->
             ProfetSettings.isScreen(mc.gui.screen()) ? null : "screen " + mc.gui.screen());
        // The menu button scenes run here, while the hub from the previous check is still on
        // screen; their first checks only call the placement rules and use no widgets.
        menuButton(s);

        // The mod-list button opens the hub on Timber, and singleplayer edits the file.
        s.run(mc -> mc.gui.setScreen(ConfigHook.create(null))).waitTicks(30)
         .check("ui: the config button opens the hub on Timber", mc ->
             hub(mc).debugSelected().id.equals("vanilla_timber") ? null : "selected " + hub(mc).debugSelected().id)
         .check("ui: singleplayer edits the config file", mc ->
             TimberSettings.lastMode == TimberScreen.Mode.LOCAL ? null : "mode " + TimberSettings.lastMode)
         .check("ui: every option is listed with a label and a description", mc -> {
             // Keys are gathered in catalogue order so the joined string can be compared with KEYS
             // exactly.
             List<String> keys = new ArrayList<>();
             for (Setting o : hub(mc).debugSelected().all()) {
                 keys.add(o.key);
                 // A label that still starts with the mod prefix, or a blank or prefixed
                 // description, means the translation lookup fell back to the raw key.
                 if (o.label.startsWith("vanilla_timber.") || o.desc.isBlank() || o.desc.startsWith("vanilla_timber."))
                     return "untranslated " + o.key;
             }
             // For example, a list missing slice_ms gives "keys [chops, ..., display_cap]" as the
             // failure.
             return String.join(" ", keys).equals(KEYS) ? null : "keys " + keys;
         });

        // Every layout, shots of the top of the list and of the bottom.
        for (int gs : new int[] { 2, 3, 4 }) {
            // The loop variable gs is captured by each lambda, so each step later uses its own
            // scale, not the last one.
            s.run(mc -> {
                gui(mc, gs);
                mc.gui.setScreen(ConfigHook.create(null));
            }).waitTicks(30).run(mc ->
                    SelfTest.record("ui layout gs" + gs, true, hub(mc).debugLayout()));
            capture(s, "ui-gs" + gs + "-a-top");
            // The scroll value is far larger than any list height, aiming for the end that the
            // "-b-end" shot is named after.
            s.run(mc -> hub(mc).debugScroll(100000)).waitTicks(30);
            capture(s, "ui-gs" + gs + "-b-end");
        }
        // Later sections assume scale 2 and an open hub, so both are put back after the layout
        // loop.
        s.run(mc -> { gui(mc, 2); mc.gui.setScreen(ConfigHook.create(null)); }).waitTicks(30);

        // The preview sections pin the preview clock through Preview.debugTime, so each screenshot
        // shows a chosen moment.
        previews(s);
        presetPreviews(s);
        // Hand the preview clock back before the real controls.
        s.run(mc -> Preview.debugTime = -1f);
        // The controls and every section after them depend on the default values that previews
        // leave behind.
        controls(s);
        cancel(s);
        modes(s);
        bugReport(s);
        crashPrompt(s);

        // Closing steps: defaults again, no forced screen mode, and no screen open.
        s.run(mc -> {
            reset();
            TimberSettings.forced = null;
            mc.gui.setScreen(null);
        });
    }

    // ---- Previews: same choice, frame by frame ----

    /** The live previews: hover a choice, screenshot the times it shows. */
    private static void previews(Script s) {
        // `pv=knock` runs only that kind's frames; the film runs only when named.
        String only = System.getProperty("vanilla_timber.selftest.pv", "");
        // Each row is { key, kind, file suffix, frame times, forced values }.
        for (String[] p : PREVIEWS) {
            boolean film = p[1].equals("landfilm");
            // With no pv property every row runs except the film; with a list only rows whose kind
            // is named run. For example, "pv=knock" runs the four knock rows, and
            // "pv=land+landfilm" runs the land rows and the film. Both "," and "+" separate names.
            if ((film || !only.isEmpty()) && !Arrays.asList(only.split("[,+]")).contains(p[1])) continue;
            // Frame times are milliseconds on the preview clock, given as a space-separated list.
            String[] t = p[3].split(" ");
            int[] times = new int[t.length];
            for (int i = 0; i < t.length; i++) times[i] = Integer.parseInt(t[i]);
            if (!p[4].isEmpty()) s.run(mc -> set(p[4]));
            // The film row checks for the ordinary "land" preview and only changes the file names,
            // giving ui-pv-land-film-<time>.
            preview(s, p[0], film ? "land" : p[1], film ? "-film" : p[2], times);
            if (!p[4].isEmpty()) s.run(mc -> reset());
        }
    }

    // 119 frames, 33 ms apart, from 1300 ms.
    private static final String FILM =
            java.util.stream.IntStream.rangeClosed(0, 118)
                    .mapToObj(i -> String.valueOf(1300 + i * 33))
                    .collect(java.util.stream.Collectors.joining(" "));

    // { key, kind, file suffix, frame times, forced values }
    private static final String[][] PREVIEWS = {
        { "animation", "fall",   "", "0 400 700 950 1100 1250 1400 1550 1700 1900 2200 2600 3200", "" },
        { "style", "fall",   "-poof", "950 1250 1500 1700 1800 1900 2000 2200 2600", "style=1" },
        { "animation", "fall",   "-instant", "700 1000 1100 1200 1400 2000", "animation=0" },
        { "land_blocks", "land", "-off", "1700", "" },
        { "land_blocks", "land", "", "1500 1900 2400 3000 3600 4200 4800", "land_blocks=60" },
        { "land_blocks", "land", "-all", "3600 4800", "land_blocks=100" },
        { "land_blocks", "landfilm", "", FILM, "land_blocks=60" },
        { "drops", "drops", "", "1600 2000 2600", "" },
        { "drops", "drops", "-player", "1600 2000 2600", "drops=1" },
        { "replant", "replant", "-off", "3600", "" },
        { "replant", "replant", "", "3300 3600 4000", "replant=1" },
        { "knockback", "knock", "", "950 1500 1700 1900 2200 2600", "" },
        { "knockback", "knock", "-dense", "1700 1733 1766 1799 1832 1865 1898 1931 1964 1997 2030 2063 2096 2129 2162 2195", "" },
        { "animation", "fall", "-dense", "1850 1883 1916 1949 1982 2015 2048 2081 2114 2147 2180 2213 2246 2279 2312 2345 2378 2411 2444 2477 2510 2543 2576 2609 2642", "" },
        { "knockback", "knock", "-off", "1700 1900", "knockback=0" },
        { "trunk_damage", "knock", "-kill", "1700 1900 2400 2800", "trunk_damage=20" },
        { "durability", "durability", "", "500 950 1100 1500", "" },
        { "durability", "durability", "-off", "950 1100", "durability=0" },
        { "chops", "chop", "-off", "700 1200", "" },
        { "chops", "chop", "", "500 800 1200 1700 2200 2700 3300 3600 4000 4600", "chops=1" },
        { "chop_curve", "chop", "-few", "2200 3000", "chops=1,chop_curve=1" },
        { "sneak", "sneak", "", "100 800 1100 2000 4300 4600 5000 5600 6500", "" },
        { "sneak", "sneak", "-sneakfells", "800 1100 2000 4600 5600 6500", "sneak=1" },
        { "require_axe", "tool", "", "1100 2000 4600 5600 6500", "" },
        { "require_axe", "tool", "-off", "4600 5600 6500", "require_axe=0" },
        { "protect", "protect", "", "50 350 700 1100 1600 2200 2600 3200 3900 4700 5500", "" },
        { "protect", "protect", "-off", "700 1600 2200 2600 2900 3200 3900 4700 5500", "protect=0" },
        { "feedback", "feedback", "", "1500 1900", "" },
        { "feedback", "feedback", "-off", "1500", "feedback=0" },
    };

    // { preset index, name, frame times }
    private static final String[][] PRESET_PREVIEWS = {
        { "0", "default", "950 1900 2600" }, { "1", "chop", "1200 2700 4600" },
        { "2", "tidy",    "1900 2600 4000" }, { "3", "fallen", "1900 3600 4800" },
        { "4", "instant", "700 1100" },
    };

    /**
     * One stack frame line in Minecraft.tick. Timber appears in it only inside the mixin
     * annotation, and crashPrompt adds it to a fake trace together with a transformer audit that
     * lists the same mixin.
     */
    private static final String FRAME = "\tat net.minecraft.client.Minecraft.tick(Minecraft.java:1) ~[client.jar%23!/:?] {re:mixin,pl:mixin:APP:vanilla_timber.mixins.json:MinecraftMixin from mod vanilla_timber,pl:mi\n";

    /** Each Quick setup chip: hovering it shows its own preview with a plain-words note,
     *  screenshotted at each of its frame times. */
    private static void presetPreviews(Script s) {
        // Uses the same pv property as previews: preset shots run when it is unset or when the
        // list contains "presets".
        String only = System.getProperty("vanilla_timber.selftest.pv", "");
        if (!only.isEmpty() && !java.util.Arrays.asList(only.split("[,+]")).contains("presets")) return;
        for (String[] p : PRESET_PREVIEWS) {
            // The index selects the Quick setup chip for debugPresetPoint.
            int i = Integer.parseInt(p[0]);
            String[] t = p[2].split(" ");
            // Reopening the hub and setting the clock to the first frame time before hovering
            // means the preview first shows that moment.
            s.run(mc -> {
                mc.gui.setScreen(ConfigHook.create(null));
                Preview.debugTime = Integer.parseInt(t[0]);
            }).waitTicks(20);
            // The chips are found at a scrolled-to-top position, so the list is scrolled back
            // before their point is looked up.
            s.run(mc -> hub(mc).debugScroll(0));
            s.waitTicks(6);
            s.run(mc -> {
                // The hover goes to the chip's point without a click, so no preset values are
                // applied to Config.
                int[] pt = hub(mc).debugPresetPoint(i);
                hub(mc).debugHover(pt[0], pt[1]);
            }).waitTicks(12).check("ui: Quick setup " + p[1] + " shows its own preview", mc ->
                ("preset." + p[1]).equals(hub(mc).debugPreviewKind()) ? null : "preview " + hub(mc).debugPreviewKind())
             .check("ui: Quick setup " + p[1] + " has its plain-words note", mc -> {
                String n = hub(mc).debugPreviewNote();
                // The note must be plain words: non-null, not blank and with no digit anywhere.
                // For example, "Chops 3 times" fails and "Trees fall on their own" passes.
                return n != null && !n.isBlank() && !n.matches(".*\\d.*") ? null : "note " + n;
            });
            // Each frame time moves the clock, waits 3 ticks for a redraw, then saves a shot named
            // by preset and time, such as ui-pv-preset-tidy-2600.
            for (String tt : t) { s.run(mc -> Preview.debugTime = Integer.parseInt(tt)).waitTicks(3);
                                  capture(s, "ui-pv-preset-" + p[1] + "-" + tt); }
        }
    }

    /**
     * Opens the hub with the clock at the first time, scrolls the key's row into view, hovers its
     * control, checks the preview kind, then saves one shot per time.
     */
    private static void preview(Script s, String key, String kind, String suffix, int... times) {
        s.run(mc -> {
            mc.gui.setScreen(ConfigHook.create(null));
            Preview.debugTime = times[0];
        }).waitTicks(20).run(mc -> hub(mc).debugRevealRow(key)).waitTicks(4)
         .run(mc -> {
             Setting o = hub(mc).debugSelected().find(key);
             // Switches use the -1f point, as clicks do elsewhere in this file; other controls are
             // hovered halfway across (0.5f).
             int[] p = hub(mc).debugPoint(key, o.kind == Setting.Kind.BOOL ? -1f : 0.5f);
             hub(mc).debugHover(p[0], p[1]);
         }).waitTicks(12)
         .check("ui: " + key + " shows the " + kind + " preview" + suffix, mc ->
             kind.equals(hub(mc).debugPreviewKind()) ? null : "preview " + hub(mc).debugPreviewKind());
        // Each time is pinned, given 3 ticks, then captured as ui-pv-<kind><suffix>-<time>.
        for (int t : times) {
            s.run(mc -> Preview.debugTime = t).waitTicks(3);
            capture(s, "ui-pv-" + kind + suffix + "-" + t);
        }
    }

    // ---- Controls: the real mouse path ----

    private static void controls(Script s) {
        // A new hub so the clicks work on current values after the preview sections.
        s.run(mc -> mc.gui.setScreen(ConfigHook.create(null))).waitTicks(20);

        // Every switch, both ways, through the real mouse path: the value AND the file.
        for (String key : SWITCHES.split(" ")) {
            Config.Key k = Config.Key.of(key);
            // The starting value is read when the step runs, not when the script is built. The
            // one-slot array lets the lambda store it for the later checks.
            int[] was = new int[1];
            // Reads the live value right before the first click of this key.
            s.run(mc -> was[0] = Config.get(k));
            click(s, key, -1f);
            // file() has its whitespace removed, so formatting does not matter. For example, if
            // was[0] is 0 for chops, the check needs Config 1 and the text "chops":1.
            s.check("ui: the " + key + " switch changes the option and the file", mc ->
                Config.get(k) == 1 - was[0] && file().contains("\"" + key + "\":" + (1 - was[0]))
                    ? null : "value " + Config.get(k) + " file " + file());
            click(s, key, -1f);
            s.check("ui: the " + key + " switch changes it back", mc ->
                Config.get(k) == was[0] ? null : "stuck at " + Config.get(k));
        }

        // The other widgets, once each.
        click(s, "sneak", 1f);
        // Two clicks at the far end of the choice are expected to land on value 2, which the check
        // names Always fell.
        click(s, "sneak", 1f);
        s.check("ui: the sneaking choice picks Always fell and saves it",
                mc -> Config.get(Config.Key.SNEAK) == 2 && file().contains("\"sneak\":2") ? null
                        : "sneak " + Config.get(Config.Key.SNEAK));
        click(s, "style", 1f);
        s.check("ui: the style choice picks Poof",
                mc -> Config.get(Config.Key.STYLE) == 1 && file().contains("\"style\":1") ? null
                        : "style " + Config.get(Config.Key.STYLE));
        // One click at the far right of the slider is expected to give 20.
        click(s, "trunk_damage", 1f);
        s.check("ui: the trunk damage slider reaches 20 and is saved",
                mc -> Config.get(Config.Key.TRUNK_DAMAGE) == 20 && file().contains("\"trunk_damage\":20") ? null
                        : "damage " + Config.get(Config.Key.TRUNK_DAMAGE));
        // One click at the far left is expected to give 0.
        click(s, "land_blocks", 0f);
        s.check("ui: the stays-fallen slider reaches 0",
                mc -> Config.get(Config.Key.LAND_BLOCKS) == 0 ? null
                        : "land " + Config.get(Config.Key.LAND_BLOCKS));

        // A slider drag past the end reaches the maximum and saves; the reset arrow undoes it.
        s.run(mc -> hub(mc).debugRevealRow("max_logs")).waitTicks(4).run(mc -> {
            // Both points come from the same row: 0f is the left end and 1f the right end of the
            // control.
            int[] a = hub(mc).debugPoint("max_logs", 0f), b = hub(mc).debugPoint("max_logs", 1f);
            hub(mc).debugPress(a[0], a[1]); hub(mc).debugDrag(b[0] + 30, b[1]); hub(mc).debugRelease(b[0] + 30, b[1]);
        }).waitTicks(20).check("ui: a slider drag reaches the maximum and is saved", mc ->
            Config.get(Config.Key.MAX_LOGS) == Config.Key.MAX_LOGS.max
                    && file().contains("\"max_logs\":" + Config.Key.MAX_LOGS.max) ? null
                    : "max_logs " + Config.get(Config.Key.MAX_LOGS));
        // Screenshot the changed row.
        capture(s, "ui-c-changed-row");
        // The reset arrow is pressed directly through its point, and the value must return to the
        // key's default.
        s.run(mc -> press(mc, hub(mc).debugReset("max_logs"))).waitTicks(10)
         .check("ui: the reset arrow restores max logs", mc ->
             Config.get(Config.Key.MAX_LOGS) == Config.Key.MAX_LOGS.def ? null
                     : "max_logs " + Config.get(Config.Key.MAX_LOGS))
         .run(mc -> hub(mc).debugScroll(0)).waitTicks(10);

        // The Quick setups.
        preset(s, 1, "Chop mode", () -> Config.get(Config.Key.CHOPS) == 1
                && Config.get(Config.Key.STYLE) == 0 && Config.get(Config.Key.SNEAK) == 0);
        // Each preset check tests only the values that preset is expected to set, not the whole
        // config.
        preset(s, 2, "Tidy", () -> Config.get(Config.Key.CHOPS) == 0
                && Config.get(Config.Key.REPLANT) == 1 && Config.get(Config.Key.DROPS) == 1);
        preset(s, 3, "Stays fallen", () -> Config.get(Config.Key.LAND_BLOCKS) == 60
                && Config.get(Config.Key.REPLANT) == 0);
        preset(s, 4, "Instant", () -> Config.get(Config.Key.ANIMATION) == 0
                && Config.get(Config.Key.LAND_BLOCKS) == 0);
        // The shot is taken while the Instant values are still applied, before Default replaces
        // them.
        capture(s, "ui-d-preset-instant");
        // Default goes last and compares every key with its default, so the sections after this
        // start from defaults.
        preset(s, 0, "Default", () -> {
            // One key off its default fails the whole preset check.
            for (Config.Key k : Config.Key.values()) if (Config.get(k) != k.def) return false;
            return true;
        });

        // Other entries sharing the file must survive it.
        s.check("ui: the tools list survives the screen", mc ->
            file().contains("\"tools\":[") ? null : file());
        // Done is pressed through its point, and the screen must close.
        s.run(mc -> press(mc, hub(mc).debugDone())).waitTicks(10).check("ui: Done closes the screen",
                mc -> mc.gui.screen() == null ? null : "screen " + mc.gui.screen());
    }

    /**
     * Scrolls to the top, presses the chip, waits 20 ticks, then checks the supplier. A failure
     * prints the whole saved file.
     */
    private static void preset(Script s, int index, String name, java.util.function.BooleanSupplier want) {
        s.run(mc -> hub(mc).debugScroll(0)).waitTicks(6).run(mc -> press(mc, hub(mc).debugPreset(index))).waitTicks(20)
         .check("ui: Quick setup " + name, mc -> want.getAsBoolean() ? null : "config " + file());
    }

    // ---- Cancel: every change is put back ----

    private static void cancel(Script s) {
        // The one-slot array carries the snapshot from the run step to the later checks.
        String[] opening = new String[1];
        s.run(mc -> {
            set("trunk_damage=6,replant=1");
            // The snapshot is taken after two non-default values are set. The file check can then
            // tell the old values apart from defaults being written back.
            opening[0] = values();
            mc.gui.setScreen(ConfigHook.create(null));
        }).waitTicks(30);
        // Flips every switch and moves the radius, so Cancel has many changes to undo.
        for (String key : SWITCHES.split(" ")) click(s, key, -1f);
        click(s, "radius", 1f);

        // This check guards the next ones: if the clicks changed nothing, "Cancel puts every
        // option back" would pass without doing anything.
        s.check("ui: options changed before Cancel",
                mc -> !opening[0].equals(values()) ? null : "nothing changed")
         .run(mc -> press(mc, hub(mc).debugCancel())).waitTicks(15)
         .check("ui: Cancel puts every option back",
                mc -> opening[0].equals(values()) ? null : "now " + values() + " was " + opening[0])
         .check("ui: Cancel writes the old values to the file",
               mc -> file().contains("\"trunk_damage\":6") && file().contains("\"replant\":1") ? null : file())
         .check("ui: Cancel closes the screen", mc -> mc.gui.screen() == null ? null : "screen " + mc.gui.screen());
        // Back to defaults, because Cancel restored trunk_damage 6 and replant 1.
        s.run(mc -> reset());
    }

    // ---- Read-only and operator: the server's settings never save straight through ----

    private static void modes(Script s) {
        // Read-only: a click does nothing, and the note says why.
        s.run(mc -> {
            // Forcing the mode skips the normal mode choice. Clearing applied means any recorded
            // command now would show up in the check.
            TimberSettings.forced = TimberScreen.Mode.READ_ONLY;
            TimberSettings.applied.clear();
            mc.gui.setScreen(ConfigHook.create(null));
        }).waitTicks(20);
        // Chops is 0 after the reset at the end of cancel, so a working lock keeps it at 0.
        click(s, "chops", -1f);
        s.check("ui: read-only: a click changes nothing",
                mc -> Config.get(Config.Key.CHOPS) == 0 && TimberSettings.applied.isEmpty() ? null
                        : "applied " + TimberSettings.applied)
         .check("ui: read-only: the rows are locked with a note about operators", mc -> {
             // The locked note only has to mention operators, in any letter case.
             String n = hub(mc).debugSelected().lockedNote();
             return n != null && n.toLowerCase().contains("operator") ? null : "note " + n;
         });
        capture(s, "ui-g-read-only");

        // Operator: a click sends the command, and the server's value comes back.
        s.run(mc -> mc.gui.setScreen(null))
         .server(srv -> srv.getCommands().performPrefixedCommand(
                 srv.createCommandSourceStack().withSuppressedOutput(), "timber config replant 0"))
         .until("ui: the server's settings reach the client", 100, mc -> {
             // A missing replant key reads as -1, so the wait only ends once the client snapshot
             // holds the value 0 sent by the command.
             Settings r = ChopClient.server(); return r != null && r.get("replant", -1) == 0;
         })
         .run(mc -> {
             // With the server at replant 0, operator mode is forced and applied is cleared before
             // the hub opens.
             TimberSettings.forced = TimberScreen.Mode.OPERATOR;
             TimberSettings.applied.clear();
             mc.gui.setScreen(ConfigHook.create(null));
         }).waitTicks(20);
        // In operator mode a click is expected to be recorded as "replant=1" in applied, not saved
        // to the file.
        click(s, "replant", -1f);
        s.check("ui: operator: a switch sends /timber config",
                mc -> TimberSettings.applied.contains("replant=1") ? null : "applied " + TimberSettings.applied)
         .until("ui: the command reaches the server", 100, mc -> Config.get(Config.Key.REPLANT) == 1)
         .check("ui: operator: the switch shows the new value", mc ->
             hub(mc).debugSelected().find("replant").getBool() ? null : "switch still off");
        // A second click must send replant back to 0; the wait polls Config until it does or the
        // limit of 100 runs out.
        click(s, "replant", -1f);
        s.until("ui: operator: and back", 100, mc -> Config.get(Config.Key.REPLANT) == 0)
         .run(mc -> { TimberSettings.forced = null; mc.gui.setScreen(null); reset(); });
    }

    // ---- Bug modal ----

    private static void bugReport(Script s) {
        // The opener is replaced so the test collects URIs in a list instead of opening them. The
        // list, and the old opener in prev, are shared with the later steps.
        java.util.List<java.net.URI> opened = new java.util.ArrayList<>();
        // Java cannot create a generic array directly, so this one-slot holder is a raw array of
        // Consumer.
        java.util.function.Consumer<java.net.URI>[] prev = new java.util.function.Consumer[1];
        s.run(mc -> {
            gui(mc, 2);
            // Clears any bug modal or crash state left by earlier steps.
            ProfetSettings.debugResetBugState();
            ProfetSettings.reportEndpoint = "";
            // Keeps the real opener so the send check can put it back.
            prev[0] = ProfetSettings.uriOpener;
            ProfetSettings.uriOpener = opened::add;
            opened.clear();
            mc.gui.setScreen(ConfigHook.create(null));
        }).waitTicks(20)
         .check("bug: Report bug button is shown for Timber", mc ->
            hub(mc).debugBugButton() != null ? null : "no button")
         .run(mc -> press(mc, hub(mc).debugBugButton()))
         .waitTicks(20)
         .check("bug: clicking Report bug opens the modal", mc ->
            hub(mc).debugBugModalOpen() ? null : "modal did not open");
        capture(s, "ui-bug-modal");

        // The title field is clicked, then each character is typed as its own key event; the
        // description field follows.
        s.run(mc -> {
            int[] tp = hub(mc).debugBugTitle();
            click(mc, tp[0], tp[1]);
            for (char ch : "Tree floats".toCharArray()) UiInput.type(mc, ch);
            int[] dp = hub(mc).debugBugDesc();
            click(mc, dp[0], dp[1]);
            for (char ch : "A birch stays up.".toCharArray()) UiInput.type(mc, ch);
        }).waitTicks(10)
          .check("bug: body has Timber, the version, the settings and the typed text", mc -> {
            String b = hub(mc).debugBugBody();
            if (!b.contains("Timber")) return "missing mod name";
            if (!b.contains(UiInput.versionName())) return "missing MC version";
            if (!b.contains("## Settings")) return "missing settings section";
            if (!b.contains("A birch stays up.")) return "missing typed description";
            // With no user.home set, the leak check is skipped.
            String home = System.getProperty("user.home", "");
            if (!home.isEmpty() && b.contains(home)) return "home path leaked";
            return null;
        });

        // Fallback: no endpoint → Open on GitHub opens a pre-filled Timber issue URL.
        s.run(mc -> press(mc, hub(mc).debugBugSend())).waitTicks(10)
         .check("bug: with no endpoint, Open on GitHub opens a pre-filled Timber issue",
            mc -> {
                // The real opener is put back first, before any early return in this check.
                ProfetSettings.uriOpener = prev[0];
                // Exactly one URI must have been opened by the send press.
                if (opened.size() != 1)
                    return "opened " + opened.size();
                // The typed title must appear in the URL with its space written as %20.
                String u = opened.get(0).toString();
                return u.startsWith("https://github.com/example-maker/timber/issues/new?")
                        && u.contains("Tree%20floats") ? null : "url " + u;
            })
         .run(mc -> UiInput.escape(hub(mc)))
         .waitTicks(10)
         .check("bug: Escape closes the modal", mc -> !hub(mc).debugBugModalOpen() ? null : "still open")
         .run(mc -> { ProfetSettings.debugResetBugState(); mc.gui.setScreen(null); });
    }

    // ---- The menu button: the placement rules, decided without a client ----

    private static void menuButton(Script s) {
        // The placement rules, on vanilla 1.21's menu at gui scale 2 (480×270).
        s.check("menu: vanilla 1.21 layout, beside the lowest half-width row", mc ->
                placed(menu(), 0, 346, 162, false))
         .check("menu: another mod's button there, the golem goes elsewhere", mc -> {
                // A 20×20 box of another mod is placed on the spot that the plain menu gives.
                java.util.List<MenuButton.Box> b = menu();
                b.add(new MenuButton.Box(346, 162, 20, 20));
                // Choice 0 on a 480×270 screen; the result must differ from the taken spot, stay
                // on row y 162 and overlap no box.
                MenuButton.Spot at = MenuButton.place(0, 480, 270, b, true);
                if (at.x() == 346 && at.y() == 162) return "covers it";
                // It may not be on top of anything else either.
                return at.y() == 162 && MenuButton.free(new MenuButton.Box(at.x(), at.y(), 20, 20), 480, 270, b)
                        ? null : "spot " + at;
         }).check("menu: joins the game's icon row", mc -> {
                java.util.List<MenuButton.Box> b = menu();
                // Four icons at x 196, 220, 244 and 268 on y 214 form a row; the golem is expected
                // at 280,214 and marked as joining the row.
                for (int i = 0; i < 4; i++) b.add(new MenuButton.Box(196 + 24 * i, 214, 20, 20));
                return placed(b, 0, 280, 214, true);
         }).check("menu: one small button beside a row is not an icon row", mc -> {
                java.util.List<MenuButton.Box> b = menu();
                // A single 20×20 box left of the 114 row must not count as an icon row, so the
                // result stays at 346,162.
                b.add(new MenuButton.Box(110, 114, 20, 20));
                return placed(b, 0, 346, 162, false);
         }).check("menu: scattered small buttons are left alone", mc -> {
                java.util.List<MenuButton.Box> b = menu();
                // Three icons in one column at different heights are also not a row.
                for (int y : new int[] { 114, 138, 186 }) b.add(new MenuButton.Box(114, y, 20, 20));
                return placed(b, 0, 346, 162, false);
         }).check("menu: corner choices", mc -> {
                // Choices 1 to 4 are the corners with a 4-unit margin: 456 is 480 − 20 − 4 and 246
                // is 270 − 20 − 4.
                String e = placed(menu(), 1, 4, 4, false);
                if (e == null) e = placed(menu(), 2, 456, 4, false);
                if (e == null) e = placed(menu(), 3, 4, 246, false);
                if (e == null) e = placed(menu(), 4, 456, 246, false);
                // Top left already taken: it moves along beside the other button.
                java.util.List<MenuButton.Box> taken = menu();
                // With top left taken by a box at 4,4, the golem moves along to x 28, which is 4 +
                // 20 + 4.
                taken.add(new MenuButton.Box(4, 4, 20, 20));
                if (e == null) e = placed(taken, 1, 28, 4, false);
                return e;
         }).check("menu: hidden places nothing", mc ->
                MenuButton.place(5, 480, 270, menu(), true) == null ? null : "placed");

        // On each real gui scale: one golem button, covering no other button.
        for (int gs : new int[] { 2, 3, 4 }) {
            // The placement choice is reset to 0 before each scale, so the corner test later in
            // this method cannot affect these shots.
            s.run(mc -> { MenuButton.set(0); gui(mc, gs); mc.gui.setScreen(new PauseScreen(true)); }).waitTicks(15)
             .check("menu: gs" + gs + ": one golem button that covers no other button", mc -> {
                var g = golems(mc);
                // Reports the count first; with exactly one golem, the overlap result decides the
                // check.
                return g.size() != 1 ? "golem buttons: " + g.size() : covered(mc);
             });
            capture(s, "ui-menu-gs" + gs);
        }

        // Move another button onto the golem; the golem must step off to a free spot.
        int[] was = new int[2];
        // The golem's old position is saved, then one other button is moved onto it. A 98-wide
        // button is tried first, then a 20-wide one, and the step throws if there is neither.
        s.run(mc -> { gui(mc, 2); mc.gui.setScreen(new PauseScreen(true)); }).waitTicks(15).run(mc -> {
            Button g = golems(mc).get(0);
            was[0] = g.getX(); was[1] = g.getY();
            for (GuiEventListener w : mc.gui.screen().children())
                if (w instanceof Button b && b != g && b.getWidth() == 98) { b.setX(g.getX()); b.setY(g.getY()); return; }
            for (GuiEventListener w : mc.gui.screen().children())
                if (w instanceof Button b && b != g && b.getWidth() == 20) { b.setX(g.getX()); b.setY(g.getY()); return; }
            throw new IllegalStateException("no button to move");
        }).waitTicks(10)
         .check("menu: covered later, the golem moves to a free spot", mc -> {
             // The golem must have left its old position and must now cover no visible button.
             Button g = golems(mc).get(0);
             return g.getX() == was[0] && g.getY() == was[1] ? "did not move" : covered(mc);
         });
        capture(s, "ui-menu-moved");

        // Top left puts it in the corner.
        s.run(mc -> { MenuButton.set(1); mc.gui.setScreen(new PauseScreen(true)); }).waitTicks(15).check(
                "menu: Top left puts it in the corner", mc -> {
                    // Top left at scale 2 must be exactly 4,4, the same margin as the pure corner
                    // check.
                    Button g = golems(mc).get(0);
                    return g.getX() == 4 && g.getY() == 4 ? null : g.getX() + "," + g.getY();
                });
        // The spot option is listed in the hub, a click changes it, and Cancel rolls it back.
        s.run(mc -> { MenuButton.set(0); mc.gui.setScreen(ConfigHook.create(null)); }).waitTicks(30).check(
                "menu: the option is listed but is not one of Timber's", mc -> {
                    // The spot option must show in the hub's groups while find() does not return
                    // it, so it is not counted as a Timber setting.
                    ModDef m = hub(mc).debugSelected();
                    boolean listed = m.groups.stream().anyMatch(g -> g.items().stream().anyMatch(
                            o -> o.key.equals("profet_settings.menuButton")));
                    return listed && m.find("profet_settings.menuButton") == null ? null : "listed " + listed;
                });
        // A click at the far end of the option must change the saved spot without marking any
        // Timber setting as changed.
        click(s, "profet_settings.menuButton", 1f);
        s.check("menu: a click changes the saved spot and no Timber setting",
                mc -> MenuButton.get() != 0 && hub(mc).debugSelected().changedCount() == 0
                        ? null : "spot " + MenuButton.get() + " changed " + hub(mc).debugSelected().changedCount());
        capture(s, "ui-menu-option");
        // Cancel must roll the spot back to 0 as well as Timber's values.
        s.run(mc -> press(mc, hub(mc).debugCancel())).waitTicks(15).check(
                "menu: Cancel puts the spot back", mc -> MenuButton.get() == 0 ? null
                        : "spot " + MenuButton.get());
        // Puts scale 2 back for the sections after this one.
        s.run(mc -> { mc.gui.setScreen(null); gui(mc, 2); });
    }

    /** The vanilla 1.21 game menu at gui scale 2, as its button boxes. */
    private static java.util.List<MenuButton.Box> menu() {
        // The boxes match the game menu at scale 2 on a 480-wide screen. Full-width rows are 204
        // wide at x 138, which is (480 − 204) / 2. The half rows are 98 wide at 138 and 244, with
        // an 8-unit gap, and the rows are 24 units apart, from y 66 to 186.
        java.util.List<MenuButton.Box> b = new java.util.ArrayList<>();
        b.add(new MenuButton.Box(138, 66, 204, 20));
        for (int y : new int[] { 90, 114, 138, 162 }) {
            b.add(new MenuButton.Box(138, y, 98, 20));
            b.add(new MenuButton.Box(244, y, 98, 20));
        }
        b.add(new MenuButton.Box(138, 186, 204, 20));
        return b;
    }

    /**
     * Passes only when a spot is returned and its x, y and row-joining flag all match; a null spot
     * fails with "choice n: null".
     */
    private static String placed(java.util.List<MenuButton.Box> others, int choice, int x, int y, boolean joins) {
        MenuButton.Spot s = MenuButton.place(choice, 480, 270, others, true);
        return s != null && s.x() == x && s.y() == y && s.joinsRow() == joins ? null
                : "choice " + choice + ": " + s;
    }

    /** A visible button that the golem sits on top of, or null. Hidden buttons are skipped. */
    private static String covered(Minecraft mc) {
        // The golem is treated as 20×20.
        Button g = golems(mc).get(0);
        for (GuiEventListener w : mc.gui.screen().children()) {
            if (w == g || !(w instanceof Button b) || !b.visible) continue;
            // Two boxes overlap when each starts before the other ends on both axes, and the
            // strict < means touching edges do not count. For example, a golem at x 346 beside a
            // button ending at 342 does not overlap.
            if (g.getX() < b.getX() + b.getWidth() && b.getX() < g.getX() + 20
                    && g.getY() < b.getY() + b.getHeight() && b.getY() < g.getY() + 20)
                return "golem " + g.getX() + "," + g.getY() + " covers a button at "
                        + b.getX() + "," + b.getY();
        }
        return null;
    }

    // ---- Crash: a recent crash report that does not name Timber ----
    private static void crashPrompt(Script s) {
        // The path is kept in a one-slot array so crash() can fill it and the last step can delete
        // the file.
        Path[] file = new Path[1];
        s.run(mc -> {
            ProfetSettings.debugResetBugState();
            // The fake trace has one Minecraft.tick frame and an audit listing Timber's mixin. The
            // check expects the report to say the crash does not name Timber.
            crash(mc, file,
                    "java.lang.NullPointerException: other\n"
                  + FRAME
                  + "Transformer Audit:\n  net.minecraft.client.Minecraft\n    REASON: mixin\n"
                  + "    PLUGIN: mixin:APP:vanilla_timber.mixins.json:MinecraftMixin\n    PLUGIN: mixin:AFTER\n\n\n");
        })
         .run(mc -> {
            gui(mc, 2);
            mc.gui.setScreen(ConfigHook.create(null));
        }).waitTicks(20)
         .run(mc -> press(mc, hub(mc).debugBugButton())).waitTicks(20)
         .check("crash: a hand-written report says the attached crash does not name Timber", mc -> {
            // The note is found by the phrase "does not name" anywhere in the body.
            String b = hub(mc).debugBugBody();
            return b.contains("does not name") ? null : "no note";
         })
         .run(mc -> {
            UiInput.escape(hub(mc));
            mc.gui.setScreen(null);
            // A failed delete is ignored here, but crash() deletes any earlier fixture it wrote
            // before it writes a new one.
            try { Files.deleteIfExists(file[0]); } catch (java.io.IOException ignored) { }
            ProfetSettings.debugResetBugState();
         });
    }

    private static void crash(Minecraft mc, Path[] file, String trace) {
        try {
            // Reports go in the crash-reports folder of the game directory, which is created if it
            // is missing.
            Path dir = mc.gameDirectory.toPath().resolve("crash-reports");
            Files.createDirectories(dir);
            // Deletes the previous fixture, if any, before the path is replaced.
            if (file[0] != null) Files.deleteIfExists(file[0]);
            file[0] = dir.resolve("crash-2000-01-01_00.00.01-client.txt");
            Files.writeString(file[0],
                    "---- Minecraft Crash Report ----\n// Test fixture\n\nTime: 2000-01-01\n"
                  + "Description: Unexpected error\n\n" + trace + "A detailed walkthrough of the error, "
                  + "its code path and all known details is as follows:\n-- System Details --\n");
            // Dated shortly before this game started.
            long start = ManagementFactory.getRuntimeMXBean().getStartTime();
            // The modified time is 30 000 ms before the JVM start time; the fixed text inside the
            // file is not what sets the file's date.
            Files.setLastModifiedTime(file[0], FileTime.fromMillis(start - 30_000));
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    // ---- Helpers ----

    private static void set(String kv) {
        // Parses "key=value" pairs split on commas. For example, "chops=1,chop_curve=1" sets two
        // keys, while an unknown key or a value that is not a number throws.
        for (String p : kv.split(",")) {
            String[] a = p.split("=");
            Config.set(Config.Key.of(a[0]), Integer.parseInt(a[1]));
        }
    }

    private static void reset() {
        // Only keys that differ from their default are set.
        for (Config.Key k : Config.Key.values())
            if (Config.get(k) != k.def) Config.set(k, k.def);
    }

    /**
     * A snapshot string such as "chops=0 sneak=2 ", in the order of Config.Key.values(), so two
     * snapshots can be compared with equals().
     */
    private static String values() {
        StringBuilder s = new StringBuilder();
        for (Config.Key k : Config.Key.values()) s.append(k.json).append('=').append(Config.get(k)).append(' ');
        return s.toString();
    }

    private static String file() {
        // Whitespace is removed so checks like "sneak":2 match however the file is formatted. A
        // read error gives "", which fails every contains check.
        try { return Files.readString(Config.file()).replaceAll("\\s", ""); }
        catch (IOException e) { return ""; }
    }

    private static void gui(Minecraft mc, int scale) {
        // Sets the gui scale option, then UiInput.resize makes the window apply it.
        mc.options.guiScale().set(scale);
        UiInput.resize(mc);
    }

    private static void capture(Script s, String name) {
        // Asks for a single frame and waits up to 60 for SelfTest to report that the capture has
        // finished.
        s.run(mc -> SelfTest.startCapture(name, 1))
         .until("ui: frame " + name + " written", 60, mc -> !SelfTest.capturing());
    }

    private static ProfetSettingsScreen hub(Minecraft mc) {
        // Assumes the hub is the open screen; any other screen throws ClassCastException.
        return (ProfetSettingsScreen) mc.gui.screen();
    }

    private static java.util.List<Button> golems(Minecraft mc) {
        java.util.List<Button> out = new java.util.ArrayList<>();
        // Golem buttons are matched by simple class name among the screen's children, and the list
        // is in child order.
        for (GuiEventListener w : mc.gui.screen().children())
            if (w instanceof Button b && b.getClass().getSimpleName().equals("GolemButton")) out.add(b);
        return out;
    }

    /** Click at a point in gui units through UiInput. */
    private static void click(Minecraft mc, int guiX, int guiY) {
        UiInput.click(mc, guiX, guiY);
    }

    /** Reveal a named row and click its control at `frac` across. */
    private static void click(Script s, String key, float frac) {
        // Scrolls the row into view, waits 4 ticks for the new position, then clicks at frac
        // across its control and waits 15 ticks for the change to settle. It throws if the row has
        // no control.
        s.run(mc -> hub(mc).debugRevealRow(key)).waitTicks(4)
         .run(mc -> {
             int[] p = hub(mc).debugPoint(key, frac);
             if (p == null) throw new IllegalStateException("no control for " + key);
             click(mc, p[0], p[1]);
         }).waitTicks(15);
    }

    /** Press and release at a point. */
    private static void press(Minecraft mc, int[] p) {
        // Presses and releases at the same point through the screen's debug handlers, not through
        // UiInput.
        if (p == null) throw new IllegalStateException("nothing to press");
        hub(mc).debugPress(p[0], p[1]);
        hub(mc).debugRelease(p[0], p[1]);
    }

    /** Timber's current values, in catalogue order. */
    private static java.util.List<Object> values(ProfetSettingsScreen hub) {
        java.util.List<Object> out = new java.util.ArrayList<>();
        for (ModDef m : hub.debugMods()) {
            if (!m.id.equals("vanilla_timber")) continue;
            for (Setting o : m.all())
                out.add(o.get.get());
        }
        return out;
    }
}
