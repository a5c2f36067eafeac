/*
 * Registers the op-gated /timber command tree and renders its settings as chat text. Typed
 * arguments go through show, set and setTools, which resolve a Config.Key from its json name,
 * change or read Config, and report success or failure to the command source. The menu branch
 * reuses set and redraws the whole menu only after a successful store. Each menu row is built from
 * Config's current values, and every clickable option carries a "/timber menu <key> <value>"
 * command, so a click runs set and then redraws the screen. Rows reach a player through Say.chat
 * and reach any other source as plain command feedback.
 */
package io.github.evmefen.vanillatimber.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import io.github.evmefen.vanillatimber.platform.Platform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@code /timber} command tree (op level 2): {@code config} to read and set the settings (with
 * suggestions for keys), {@code reload} to pick up a hand edit, {@code menu} for clickable toggles.
 */
public final class TimberCommand {
    /**
     * Offers every Config.Key json name as a completion; these are only hints, because show and
     * set still reject any name that Key.of does not resolve.
     */
    private static final SuggestionProvider<CommandSourceStack> KEYS = (c, b) -> {
        List<String> names = new ArrayList<>();
        for (Config.Key k : Config.Key.values()) names.add(k.json);
        return SharedSuggestionProvider.suggest(names, b);
    };

    private TimberCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Under /timber config, a key on its own prints that setting and a key followed by an
        // integer stores it; the value is parsed as an integer, so non-numbers are refused by the
        // parser before set runs.
        RequiredArgumentBuilder<CommandSourceStack, String> configKey =
                Commands.argument("key", StringArgumentType.word())
                        .suggests(KEYS)
                        .executes(c -> show(c.getSource(), StringArgumentType.getString(c, "key")))
                        .then(Commands.argument("value", IntegerArgumentType.integer())
                                .executes(c -> set(c.getSource(),
                                        StringArgumentType.getString(c, "key"),
                                        IntegerArgumentType.getInteger(c, "value"))));
        // Same key and value shape under /timber menu, but with no key-only form; the menu is
        // re-sent only when set returns 1, so an unknown key (return 0) leaves just the failure
        // message.
        RequiredArgumentBuilder<CommandSourceStack, String> menuKey =
                Commands.argument("key", StringArgumentType.word())
                        .suggests(KEYS)
                        .then(Commands.argument("value", IntegerArgumentType.integer())
                                .executes(c -> {
                                    int r = set(c.getSource(),
                                            StringArgumentType.getString(c, "key"),
                                            IntegerArgumentType.getInteger(c, "value"));
                                    if (r > 0) menu(c.getSource());
                                    return r;
                                }));

        // The permission check sits on the root literal, so it covers every branch, including the
        // commands that the menu buttons run when clicked.
        d.register(Commands.literal("timber")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("config")
                        .executes(c -> list(c.getSource()))
                        .then(Commands.literal("tools")
                                .executes(c -> {
                                    // The tools line is sent with broadcast off, so only the
                                    // caller sees it.
                                    c.getSource().sendSuccess(() -> Component.literal(Config.describeTools()), false);
                                    return 1;
                                })
                                // Set the list from typed text; a list with no usable entry is refused.
                                .then(Commands.argument("items", StringArgumentType.greedyString())
                                        .executes(c -> setTools(c.getSource(),
                                                StringArgumentType.getString(c, "items")))))
                        .then(configKey))
                .then(Commands.literal("reload")
                        .executes(c -> {
                            Config.load();
                            // The true flag also echoes the reload to other operators, unlike the
                            // read-only replies.
                            c.getSource().sendSuccess(() -> Component.literal("Timber config reloaded"), true);
                            return 1;
                        }))
                .then(Commands.literal("menu")
                        .executes(c -> menu(c.getSource()))
                        .then(Commands.literal("reset")
                                .executes(c -> {
                                    // Reset runs before the redraw so the menu immediately shows
                                    // the defaults.
                                    Config.reset();
                                    return menu(c.getSource());
                                }))
                        .then(menuKey)));
    }

    /**
     * Returns the number of lines sent: one per key plus the tools line, so N keys give N + 1.
     */
    private static int list(CommandSourceStack src) {
        for (Config.Key k : Config.Key.values()) {
            src.sendSuccess(() -> Component.literal(Config.describe(k)), false);
        }
        src.sendSuccess(() -> Component.literal(Config.describeTools()), false);
        return Config.Key.values().length + 1;
    }

    /**
     * Validate-then-store for the text path: "default" restores the shipped list, anything else goes
     * through {@link Tools#split} (commas or spaces) and {@link Tools#clean}.
     */
    private static int setTools(CommandSourceStack src, String text) {
        // "default" is matched after trimming and ignoring case, so " Default " picks the shipped
        // list; other text is split on runs of commas and whitespace, so "#minecraft:axes,, stick"
        // becomes two entries.
        List<String> entries = text.trim().equalsIgnoreCase("default") ? Tools.DEFAULT : Tools.split(text);
        // clean is used here only as a check; the uncleaned entries are what get passed on to
        // Config.setTools.
        if (Tools.clean(entries) == null) {
            src.sendFailure(Component.literal("No item id or #tag in '" + text
                    + "'. Example: /timber config tools #minecraft:axes minecraft:stick"));
            return 0;
        }
        Tools t = Config.setTools(entries);
        // Echoes the list as stored via t.text(), which can differ from what was typed.
        src.sendSuccess(() -> Component.literal("tools set to " + t.text()), true);
        return 1;
    }

    private static int show(CommandSourceStack src, String name) {
        Config.Key k = Config.Key.of(name);
        if (k == null) return unknown(src, name);
        src.sendSuccess(() -> Component.literal(Config.describe(k)), false);
        return 1;
    }

    private static int set(CommandSourceStack src, String name, int value) {
        Config.Key k = Config.Key.of(name);
        if (k == null) return unknown(src, name);
        // Config.set returns the value it actually stored; when that differs from the request the
        // reply adds a note, for example a request of -5 stored as 0 reads "set to 0 (clamped from
        // -5)".
        int stored = Config.set(k, value);
        src.sendSuccess(() -> Component.literal(k.json + " set to " + stored
                + (stored != value ? " (clamped from " + value + ")" : "")), true);
        return 1;
    }

    private static int unknown(CommandSourceStack src, String name) {
        src.sendFailure(Component.literal("Unknown Timber setting '" + name + "'. See /timber config"));
        return 0;
    }

    private static void line(CommandSourceStack src, Component text) {
        // getPlayer is null for the console or a command block, and the text then goes out as
        // ordinary feedback.
        ServerPlayer p = src.getPlayer();
        if (p != null) Say.chat(p, text);
        else src.sendSuccess(() -> text, false);
    }

    private static String version() {
        // Falls back to "2.0" when the platform reports no version for the mod id.
        String v = Platform.get().modVersion("vanilla_timber");
        return v != null ? v : "2.0";
    }

    /** The in-game settings screen with clickable toggles. */
    static int menu(CommandSourceStack src) {
        line(src, Component.literal("\n🪓 Timber settings ").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .append(Component.literal("v" + version()).withStyle(ChatFormatting.DARK_GRAY)));
        // Notices from Api.requires are joined into one row and omitted entirely when the list is
        // empty.
        List<Component> requires = Api.requires(src.getServer());
        if (!requires.isEmpty()) {
            MutableComponent row = Component.literal(" ");
            for (Component require : requires) {
                row.append(require);
            }
            line(src, row);
        }
        // Numeric rows take their preset buttons from the trailing int arguments; choice rows take
        // their stored values from label positions.
        numRow(src, Config.Key.MAX_LOGS, "Max logs per tree", "Bigger trees are left alone (only the one log breaks)",
                256, 512, 1024, 2048);
        numRow(src, Config.Key.RADIUS, "Search radius", "How far (in blocks, sideways) from the cut a tree may reach",
                8, 12, 16, 24);
        choiceRow(src, Config.Key.SNEAK, "Trees fall when",
                new String[]{"Not sneaking", "Sneaking", "Always"},
                new String[]{"Sneak to break just one log", "Only a chop while sneaking fells the tree",
                        "Every chop fells the tree, sneaking or not"});
        choiceRow(src, Config.Key.DROPS, "Drops",
                new String[]{"Where it lands", "At player"},
                new String[]{"Each log hops out where it lands, leaf drops burst from the crown",
                        "Drops appear at your feet as the tree breaks apart"});
        boolRow(src, Config.Key.REQUIRE_AXE, "Require an axe",
                "Only fell trees with an item from the tools list (axes by default; /timber config tools)");
        boolRow(src, Config.Key.DURABILITY, "Use axe durability",
                "Each log costs durability (Unbreaking applies); a worn axe still fells the tree and breaks");
        boolRow(src, Config.Key.CHOPS, "Chop mode",
                "Bigger trees take more chops (HT's TreeChop style); each chop costs one durability and cracks the log");
        boolRow(src, Config.Key.ANIMATION, "Falling animation", "Off: the tree vanishes at once and drops at the stump");
        choiceRow(src, Config.Key.STYLE, "Fall style",
                new String[]{"Classic", "Poof"},
                new String[]{"The logs pop ring by ring after the slam",
                        "After the slam the tree waits, swells and vanishes in one cloud, its items left behind"});
        numRow(src, Config.Key.LAND_BLOCKS, "Tree stays fallen %",
                "Share of the trunk (and the leaves beside it) that stays on the ground as blocks for you to chop",
                0, 25, 50, 100);
        boolRow(src, Config.Key.PROTECT, "Protect placed logs", "Logs placed by players are never felled");
        boolRow(src, Config.Key.FEEDBACK, "Refusal message", "Say on the action bar why a tree was not felled");
        boolRow(src, Config.Key.REPLANT, "Auto-replant", "A free sapling is planted at the stump when the tree has fallen");
        boolRow(src, Config.Key.KNOCKBACK, "Trunk knockback", "The falling trunk knocks back mobs in its way (never players)");
        numRow(src, Config.Key.TRUNK_DAMAGE, "Trunk damage",
                "Half hearts the trunk deals to hostile mobs it hits (0 = push only)",
                0, 2, 4, 8);
        // The reset button runs /timber menu reset, which restores the defaults and then redraws.
        line(src, Component.literal(" ").append(
                Players.button("[Reset to defaults]", ChatFormatting.YELLOW,
                        "Restore every setting to its default", "/timber menu reset")));
        return 1;
    }

    /**
     * For a key whose json name is k and v = 4 this gives "/timber menu k 4", which goes through
     * the menu branch, so a click also redraws the menu.
     */
    private static String setCmd(Config.Key key, int v) {
        return "/timber menu " + key.json + " " + v;
    }

    private static MutableComponent label(String text, String hint) {
        return Component.literal(" " + text + ": ").withStyle(Style.EMPTY
                .withColor(ChatFormatting.GRAY)
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(hint))));
    }

    /** One option of a choice row: the current value is green and inert, the rest are clickable. */
    private static MutableComponent choice(Config.Key key, int v, String text, String hint) {
        // Exact equality decides which option is current; a numeric setting holding a value
        // outside its presets gets no green entry, and only the number printed before the buttons
        // shows it.
        if (Config.get(key) == v) {
            return Component.literal("[" + text + "]").withStyle(Style.EMPTY.withColor(ChatFormatting.GREEN)
                    .withUnderlined(true)
                    .withHoverEvent(new HoverEvent.ShowText(Component.literal(hint))));
        }
        return Component.literal("[" + text + "]").withStyle(Style.EMPTY.withColor(ChatFormatting.AQUA)
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(hint)))
                .withClickEvent(new ClickEvent.RunCommand(setCmd(key, v))));
    }

    /**
     * The current value is printed first, then one button per preset, each one's label and hint
     * built from its number.
     */
    private static void numRow(CommandSourceStack src, Config.Key key, String text, String hint, int... options) {
        MutableComponent row = label(text, hint)
                .append(Component.literal(Integer.toString(Config.get(key))).withStyle(ChatFormatting.WHITE))
                .append("  ");
        for (int i = 0; i < options.length; i++) {
            if (i > 0) row.append(" ");
            row.append(choice(key, options[i], Integer.toString(options[i]),
                    "Set to " + options[i]));
        }
        line(src, row);
    }

    /**
     * The label index is the stored value, so for SNEAK "Not sneaking" stores 0, "Sneaking" 1 and
     * "Always" 2; hints must have at least as many entries as labels.
     */
    private static void choiceRow(CommandSourceStack src, Config.Key key, String text, String[] labels, String[] hints) {
        MutableComponent row = Component.literal(" " + text + ": ").withStyle(ChatFormatting.GRAY);
        for (int i = 0; i < labels.length; i++) {
            if (i > 0) row.append(" ");
            row.append(choice(key, i, labels[i], hints[i]));
        }
        line(src, row);
    }

    private static void boolRow(CommandSourceStack src, Config.Key key, String text, String hint) {
        // The button stores the opposite state: while ON it sends 0 and while OFF it sends 1.
        boolean on = Config.on(key);
        line(src, label(text, hint).append(Component.literal(on ? "[ON]" : "[OFF]")
                .withStyle(Style.EMPTY.withColor(on ? ChatFormatting.GREEN : ChatFormatting.RED)
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal(on ? "Click to turn off" : "Click to turn on")))
                        .withClickEvent(new ClickEvent.RunCommand(setCmd(key, on ? 0 : 1))))));
    }
}
