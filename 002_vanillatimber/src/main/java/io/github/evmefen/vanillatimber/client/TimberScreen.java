package io.github.evmefen.vanillatimber.client;

import com.mojang.serialization.Codec;

import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.server.Chops;
import io.github.evmefen.vanillatimber.server.Config;
import io.github.evmefen.vanillatimber.server.Config.Key;
import io.github.evmefen.vanillatimber.server.Tools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The settings menu: the rows are split into named sections (Felling, Fall, Tool, Server), with ON/OFF
 * switches, named choice cycles and sliders for counts, the description, range and default in the hover
 * text.
 *
 * Locally (singleplayer and worlds you host) changes go straight to the config. On a remote server the
 * settings shown are the ones the server published: an operator's changes are sent as /timber config,
 * anyone else gets greyed rows, and a server without the mod shows the defaults greyed.
 */
public final class TimberScreen extends OptionsSubScreen {

    private static final Section[] SECTIONS = {
        new Section("felling", "Felling", Key.CHOPS, Key.CHOP_CURVE, Key.SNEAK, Key.PROTECT),
        new Section("fall", "Fall", Key.ANIMATION, Key.STYLE, Key.LAND_BLOCKS, Key.DROPS,
                Key.KNOCKBACK, Key.TRUNK_DAMAGE, Key.REPLANT),
        new Section("axe", "Tool", Key.REQUIRE_AXE, Key.DURABILITY),
        new Section("server", "Server", Key.MAX_LOGS, Key.MAX_BLOCKS, Key.RADIUS,
                Key.FEEDBACK, Key.DISPLAY_CAP, Key.SLICE_MS),
    };
    private record Section(String id, String title, Key... keys) {}

    // The most recently opened instance.
    public static volatile TimberScreen last;

    /** The option rows' widgets by key: vanilla's list keeps them privately, and we need them to grey
     *  out the chop curve when chop mode is off. */
    public final Map<Key, AbstractWidget> widgets = new EnumMap<>(Key.class);
    /** Every value applied, in order, as "key=value". */
    public final List<String> applied = new ArrayList<>();
    /** The section captions, in the order they were added. */
    public final List<String> headers = new ArrayList<>();
    /** The hover text each row shows. */
    public final Map<Key, Component> helpText = new EnumMap<>(Key.class);

    /** What the screen shows and acts on. {@link #forced}, when set, overrides the mode detected from
     *  the connection. */
    public enum Mode { LOCAL, OPERATOR, READ_ONLY, ABSENT }

    public static volatile Mode forced;
    public final Mode mode;
    private final Settings remote;

    /** The tool list, as a row in the Tool section. Unlike the other rows it saves on screen exit
     *  rather than per keystroke. In the Operator mode the value comes from the server's published
     *  settings and the commit sends /timber config tools. */
    public net.minecraft.client.gui.components.EditBox toolsBox;
    private String toolsAtOpen = "";

    public TimberScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options,
                Component.translatableWithFallback("vanilla_timber.config.title", "Timber settings"));
        var mc = Minecraft.getInstance();
        remote = ChopClient.server();
        // A forced mode also skips detection, so remote may be null even in OPERATOR. The
        // editability checks below test remote for that case.
        mode = (forced != null) ? forced : modeOf(mc, remote);
        // Load the config only when it governs this screen and no integrated server holds it already.
        if (mode == Mode.LOCAL && mc.getSingleplayerServer() == null) Config.load();
        // Kept volatile so other threads see the newest screen without locking.
        last = this;
    }

    /** Which screen to show, by how the player connected. Without a connection, or with an integrated
     *  server, the settings are local; anywhere else the server's own commands decide: an operator gets
     *  an editable screen that sends /timber config, anyone else a read-only one, and a server that
     *  published no settings is shown as not running the mod. */
    private static Mode modeOf(Minecraft mc, Settings remote) {
        var listener = mc.getConnection();
        // An integrated server means these are our own settings even though a connection exists,
        // so this check must come before the remote ones.
        if (listener == null || mc.hasSingleplayerServer()) return Mode.LOCAL;
        // No published settings means the server is treated as not running the mod, whatever
        // commands it sends.
        if (remote == null) return Mode.ABSENT;
        // The client only has the command nodes the server sent, so a "timber" child is taken to
        // mean this player may run it.
        return listener.getCommands().getRoot().getChild("timber") != null ? Mode.OPERATOR : Mode.READ_ONLY;
    }

    /** Our own header: the title plus a grey line naming whose settings these are. */
    @Override
    protected void addTitle() {
        LinearLayout header = layout.addToHeader(LinearLayout.vertical().spacing(4));
        header.defaultCellSetting().alignHorizontallyCenter();
        header.addChild(new StringWidget(this.title, this.font));
        header.addChild(new StringWidget(this.subtitle().withStyle(ChatFormatting.GRAY), this.font));
        layout.setHeaderHeight(46);
    }

    private MutableComponent subtitle() {
        return switch (mode) {
            case LOCAL -> Component.translatableWithFallback("vanilla_timber.config.local",
                    "For your worlds and the ones you host");
            case OPERATOR -> Component.translatableWithFallback("vanilla_timber.config.operator",
                    "This server's settings: changes run /timber config");
            case READ_ONLY -> Component.translatableWithFallback("vanilla_timber.config.read_only",
                    "This server's settings: only operators can change them");
            case ABSENT -> Component.translatableWithFallback("vanilla_timber.config.absent",
                    "This server doesn't run Timber");
        };
    }

    @Override
    protected void addOptions() {
        // Vanilla's list material: caption (with the description on hover) on the left, value
        // button on the right.
        var made = new EnumMap<Key, OptionInstance<?>>(Key.class);
        for (Section s : SECTIONS) {
            Component head = Component.translatableWithFallback(
                    "vanilla_timber.config.section." + s.id(), s.title());
            header(head);
            headers.add(head.getString());
            OptionInstance<?>[] row = new OptionInstance<?>[s.keys().length];
            // Each option is kept against its key so its widget can be found in the list
            // afterwards.
            for (int i = 0; i < row.length; i++) made.put(s.keys()[i], row[i] = option(s.keys()[i]));
            list.addSmall(row);
            // The tool-list row is placed by section id, so it sits right after the Tool rows.
            // Renaming "axe" drops the row.
            if (s.id().equals("axe")) addTools();
        }

        // Grey what can't change from here.
        for (var e : made.entrySet()) {
            Key k = e.getKey();
            AbstractWidget w = list.findOption(e.getValue());
            // Options the list didn't lay out have no widget, so they get no greying and no entry
            // in widgets.
            if (w == null) continue;
            widgets.put(k, w);
            if (notTheirs(k)) w.active = false;
        }
        // The CHOPS switch decides whether the curve can be touched.
        follow(value(Key.CHOPS) == 1);
    }

    private void header(Component head) {
        list.addHeader(head);
    }

    /** Fells-with as a row like the sliders, but saved on screen exit, not per keystroke. What a player
     *  sees depends on the connection: the local config, the server's list when it publishes one, or
     *  the shipped default otherwise. */
    private void addTools() {
        java.util.List<String> now = mode == Mode.LOCAL ? Config.tools().entries()
                : (remote != null && remote.tools() != null) ? remote.tools() : Tools.DEFAULT;
        toolsAtOpen = String.join(", ", now);
        Component caption = Component.translatableWithFallback("vanilla_timber.config.tools", "Fells with");
        toolsBox = new net.minecraft.client.gui.components.EditBox(this.font, 0, 0, 150, 20, caption);
        // EditBox cuts values to its max length, which is short by default. The limit is raised
        // before setValue so a long list isn't truncated.
        toolsBox.setMaxLength(2048);
        toolsBox.setValue(toolsAtOpen);
        // Show the start of the list rather than its end.
        toolsBox.moveCursorToStart(false);
        toolsBox.setHint(Component.translatableWithFallback("vanilla_timber.config.tools.hint",
                "Item ids and #tags").withStyle(ChatFormatting.DARK_GRAY));
        MutableComponent help = Component.translatableWithFallback("vanilla_timber.config.tools.help",
                "Items that fell trees while Require an axe is on: item ids (minecraft:stick) and #tags "
                + "(#minecraft:axes), comma separated. Empty: axes. Saved when you leave this screen.");
        if (mode == Mode.READ_ONLY) {
            help.append("\n").append(Component.translatableWithFallback("vanilla_timber.config.op_only",
                    "Only operators can change this (/timber config)").withStyle(ChatFormatting.YELLOW));
        }
        toolsBox.setTooltip(Tooltip.create(help));
        // OPERATOR without published settings can only occur when forced. The box then stays
        // read-only because no server list backs it.
        boolean editable = mode == Mode.LOCAL || (mode == Mode.OPERATOR && remote != null);
        toolsBox.setEditable(editable);
        toolsBox.active = editable;
        StringWidget label = new StringWidget(150, 20, caption, this.font);
        list.addSmall(label, toolsBox);
    }

    @Override
    public void removed() {
        // toolsAtOpen was joined with ", ", so re-spacing the same list, such as "a,b" against "a,
        // b", still counts as a change and commits.
        if (toolsBox != null && !toolsBox.getValue().trim().equals(toolsAtOpen)) {
            applyTools(toolsBox.getValue());
        }
        super.removed();
    }

    /** Commits the tool list through the mode's path. Blank is the shipped default. */
    public void applyTools(final String text) {
        // A blank box maps to Tools.DEFAULT locally, but the operator command sends the word
        // "default" rather than the expanded list.
        final java.util.List<String> entries = text.isBlank() ? Tools.DEFAULT : Tools.split(text);
        if (mode == Mode.LOCAL) {
            var server = minecraft.getSingleplayerServer();
            // With an integrated server running, the change is queued onto the server's thread
            // rather than written from the render thread.
            if (server != null) server.execute(() -> Config.setTools(entries));
            else Config.setTools(entries);
        } else if (mode == Mode.OPERATOR && minecraft.getConnection() != null) {
            minecraft.getConnection().sendCommand("timber config tools "
                    + (text.isBlank() ? "default" : String.join(" ", entries)));
        } else return;
        // Recording the committed text here keeps a later removed() from sending the same list
        // again. On the early return it stays unchanged, so nothing is marked as applied.
        toolsAtOpen = text.trim();
        applied.add("tools=" + String.join(",", entries));
    }

    /** Whether k can't change from here: nothing can when read-only or absent; an operator changes only the keys the server publishes. */
    private boolean notTheirs(Key k) {
        return mode == Mode.READ_ONLY || mode == Mode.ABSENT
                || (mode == Mode.OPERATOR && remote != null && !remote.has(k.json));
    }

    /** Grey the curve while the CHOPS switch is off; a curve the server doesn't publish stays grey. */
    private void follow(boolean chops) {
        AbstractWidget curve = widgets.get(Key.CHOP_CURVE);
        // The ownership check keeps a CHOPS toggle from re-enabling a curve the server doesn't
        // publish.
        if (curve != null && !notTheirs(Key.CHOP_CURVE)) curve.active = chops;
    }

    private int value(Key k) {
        if (mode == Mode.LOCAL) return Config.get(k);
        // The server's published value, clamped to our range; the default when it sent nothing.
        return remote == null ? k.def : k.clamp(remote.get(k.json, k.def));
    }

    private void apply(Key k, int v) {
        // The curve greys before the mode check, so it follows the switch even in modes that
        // return without applying anything.
        if (k == Key.CHOPS) follow(v == 1);
        if (mode == Mode.LOCAL) {
            var server = minecraft.getSingleplayerServer();
            // Same threading rule as the tool list: the integrated server's thread owns the config
            // while it runs.
            if (server != null) server.execute(() -> Config.set(k, v));
            else Config.set(k, v);
        } else if (mode == Mode.OPERATOR && minecraft.getConnection() != null) {
            minecraft.getConnection().sendCommand("timber config " + k.json + " " + v);
        } else return; // READ_ONLY never gets here: its buttons are greyed.
        applied.add(k.json + "=" + v);
    }

    /** The lang key of each row's caption. */
    private static String captionKey(Key k) {
        // Named choices extend this key with "." and the value for their own captions.
        return "vanilla_timber.config." + k.json;
    }

    /** The hover text: the description plus the default and the range. Recorded in {@link #helpText}. */
    private OptionInstance.TooltipSupplier<Object> help(Key k) {
        MutableComponent text = Component.literal(readable(k)).append("\n")
                .append(Component.literal(
                    k.min == 0 && k.max == 1 ? "Default: " + (k.def == 1 ? "ON" : "OFF")
                    : choices(k) != null ? "Default: " + choices(k)[k.def - k.min]
                    : k.min + " to " + k.max + ", default " + k.def)
                    .withStyle(ChatFormatting.GRAY));
        if (mode == Mode.READ_ONLY) {
            text.append("\n").append(Component.translatableWithFallback(
                    "vanilla_timber.config.op_only", "Only operators can change this (/timber config)")
                    .withStyle(ChatFormatting.YELLOW));
        }
        helpText.put(k, text);
        return OptionInstance.cachedConstantTooltip(text);
    }

    /** Casts the tooltip supplier to the row's value type, in one place. */
    @SuppressWarnings("unchecked")
    private static <T> OptionInstance.TooltipSupplier<T> typed(OptionInstance.TooltipSupplier<Object> t) {
        // The cast is unchecked, and it holds only because the supplier ignores the value it is
        // given.
        return (OptionInstance.TooltipSupplier<T>) t;
    }

    private OptionInstance<?> option(Key k) {
        int now = value(k);
        String id = captionKey(k);
        String[] choices = choices(k);
        if (choices != null) {
            // Named steps: the value is still the number on disk, only the rendering changes.
            java.util.List<Integer> values = new java.util.ArrayList<>();
            // Values run from min to max inclusive and index choices by v - k.min. Each choices
            // array needs exactly max - min + 1 names.
            for (int v = k.min; v <= k.max; v++) values.add(v);
            return new OptionInstance<>(id, typed(help(k)),
                    (cap, v) -> CommonComponents.optionNameValue(cap, Component.translatableWithFallback(id + "." + v, choices[v - k.min])),
                    new OptionInstance.Enum<>(values, Codec.INT),
                    now, v -> apply(k, v));
        }
        // ON/OFF switches: a boolean button cycles them for free.
        if (k.min == 0 && k.max == 1) {
            // Only 1 reads as ON, and the switch writes back 1 or 0.
            return OptionInstance.createBoolean(id, typed(help(k)), now == 1, b -> apply(k, b ? 1 : 0));
        }
        // Number sliders: IntRange steps by one and hands us the integer already.
        return new OptionInstance<>(id, typed(help(k)),
                (cap, v) -> CommonComponents.optionNameValue(cap, Component.literal(shown(k, v))),
                new OptionInstance.IntRange(k.min, k.max, false),
                now, v -> apply(k, v));
    }

    /** Named choices, in value order, for keys that aren't ON/OFF but aren't numbers either. */
    public static String[] choices(Key k) {
        return switch (k) {
            case SNEAK -> new String[] {"Not sneaking", "Sneaking", "Always"};
            case DROPS -> new String[] {"Where it lands", "At the player"};
            case STYLE -> new String[] {"Classic", "Poof"};
            default -> null;
        };
    }

    /** The row description, from the key's file comment: parentheticals naming ids or tags are dropped,
     *  and on the switches the "1: " is left out, since the button already shows ON. */
    public static String readable(Key k) {
        // Strips each parenthetical that contains a # or _, together with the whitespace before
        // it. "Logs fall (see #minecraft:logs) here" becomes "Logs fall here". Parentheticals
        // without those characters stay.
        String t = k.comment.replaceAll("\\s*\\([^)]*[#_][^)]*\\)", "");
        // Only switches lose a leading "1: ". Named-choice keys keep "0: ", since the prefix pairs
        // the number with its choice.
        if (k.min == 0 && k.max == 1 && t.startsWith("1: ")) t = t.substring(3);
        else if (t.startsWith("0: ") && choices(k) == null) t = t.substring(3);
        // The chop curve gets a plain description instead of its file comment.
        if (k == Key.CHOP_CURVE) t = "How many chops a tree takes in chop mode: more logs take more chops, up to the shown count for a 100-log giant. Smaller is fewer";
        // Rows capitalize and end in a period.
        return t.isEmpty() ? t : Character.toUpperCase(t.charAt(0)) + t.substring(1) + ".";
    }

    /** Rendered value, units spelled out. */
    public static String shown(Key k, int v) {
        return switch (k) {
            // The chops needed from a 5-log tree up to a 100-log one.
            case CHOP_CURVE -> Chops.needed(5, v) + " to " + Chops.needed(100, v);
            case RADIUS -> v + " blocks";
            case SLICE_MS -> v + " ms";
            // A value of 0 reads as "Off", not "0%".
            case LAND_BLOCKS -> v == 0 ? "Off" : v + "%";
            // Half-heart steps: 3 is one and a half hearts.
            case TRUNK_DAMAGE -> {
                // Odd values add ".5" to the halved value, so 1 shows "0.5 hearts". Only exactly 2
                // takes the singular "heart".
                yield (v % 2 == 0 ? Integer.toString(v / 2) : (v / 2) + ".5")
                        + (v == 2 ? " heart" : " hearts");
            }
            default -> Integer.toString(v);
        };
    }
}
