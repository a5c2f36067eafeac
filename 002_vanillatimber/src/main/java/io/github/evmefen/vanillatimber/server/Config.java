package io.github.evmefen.vanillatimber.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/// The shared settings, read from `timber.json` in the config directory.
///
/// Every value is clamped to its allowed range: a typo'd config can never make
/// tree-felling unbounded. Changing a value rewrites the file, each setting with
/// a comment line above it giving its range and default.
///
/// Every numeric setting is one [Key] entry, read and written through it. The
/// one exception is `tools`, the list of items that fell trees while
/// `require_axe` is 1, because an item is not a number.
///
/// The values are cached; the file is read only by [#load]. [#pollReload]
/// re-reads `timber.json` when it changes on disk, so editing the file by hand
/// takes effect without a restart. A file broken mid-edit is skipped: a
/// transient bad save keeps the known-good values instead of resetting every
/// setting to its default.
public final class Config {

    /// Every numeric setting, in file order: JSON key, default, allowed range
    /// and the comment line written above it.
    public enum Key {
        MAX_LOGS("max_logs", 1024, 16, 4096,
            "Most logs in one tree; a bigger tree is left alone (only the chopped log breaks)"),
        MAX_BLOCKS("max_blocks", 5000, 100, 8000,
            "Most leaves (and attached blocks) one tree takes with it"),
        RADIUS("radius", 12, 4, 64,
            "How far, in blocks sideways, a tree may reach from the cut"),
        // Tri-states (0/1/2) only where a middle mode exists; the rest are
        // plain switches stored as 0/1.
        REQUIRE_AXE("require_axe", 1, 0, 1,
            "1: only fell trees when chopping with an item from the tools list"
                + " (axes by default)"),
        SNEAK("sneak", 0, 0, 2,
            "0: trees fall unless you sneak; 1: trees fall only while you sneak;"
                + " 2: trees always fall"),
        DURABILITY("durability", 1, 0, 1,
            "1: each log costs axe durability (Unbreaking applies); a tree that"
                + " would break the axe still falls and the axe breaks; chop mode"
                + " pays per chop instead"),
        CHOPS("chops", 0, 0, 1,
            "1: chop mode: each break of a trunk log is a chop that wears the axe"
                + " and cracks the log; the tree falls on the last chop (chop_curve)"),
        CHOP_CURVE("chop_curve", 10, 1, 100,
            "Chop mode: chops a tree takes = 1 + a * ln(1 + (logs - 1) / a)"
                + " with a = this value; smaller is fewer chops"),
        ANIMATION("animation", 1, 0, 1,
            "0: the tree vanishes at once and drops at the stump"),
        STYLE("style", 0, 0, 1,
            "0: classic, the tree slams and its logs pop one ring at a time;"
                + " 1: poof, the tree slams, sits there a moment and vanishes"
                + " in one cloud, its items left behind (no tree stays fallen;"
                + " ignored when animation is 0)"),
        LAND_BLOCKS("land_blocks", 0, 0, 100,
            "Percent of the trunk that stays on the ground as sideways logs,"
                + " with the leaves next to them, for you to chop by hand;"
                + " the rest drops as items (ignored when animation is 0)"),
        DROPS("drops", 0, 0, 1,
            "0: each log hops out where it lands, leaf drops burst from the crown;"
                + " 1: everything drops at the player"),
        PROTECT("protect", 1, 0, 1,
            "1: logs placed by players are never felled"),
        FEEDBACK("feedback", 1, 0, 1,
            "1: action bar message when a tree is not felled, and why"),
        REPLANT("replant", 0, 0, 1,
            "1: a free sapling of the tree's kind is planted in each stump cell"
                + " when the fall ends (giants get four)"),
        KNOCKBACK("knockback", 1, 0, 1,
            "1: the falling trunk knocks back every mob it sweeps through"
                + " (never players)"),
        TRUNK_DAMAGE("trunk_damage", 4, 0, 20,
            "Damage the trunk deals to a hostile mob without a name tag that"
                + " it hits (half hearts); other mobs are only pushed"),
        DISPLAY_CAP("display_cap", 600, 100, 4000,
            "Most displays one fall may spawn for players without Timber;"
                + " over it the rest of the crown only bursts at the slam"),
        SLICE_MS("slice_ms", 2, 1, 20,
            "Server milliseconds a fall may spend per tick when work is time-sliced");

        public final String json;
        public final int def;
        public final int min;
        public final int max;
        public final String comment;

        Key(String json, int def, int min, int max, String comment) {
            this.json = json;
            this.def = def;
            this.min = min;
            this.max = max;
            this.comment = comment;
        }

        public int clamp(int v) {
            // Out-of-range values are pulled to the nearest bound, never rejected: max_logs 99999
            // becomes 4096, and max_logs 3 becomes 16.
            return Math.clamp(v, this.min, this.max);
        }

        /**
         * Returns null for a name that is not one of ours. load uses this to sort file keys into
         * settings and extras.
         */
        public static Key of(String json) {
            for (var k : values())
                if (k.json.equals(json)) return k;
            return null;
        }
    }

    /**
     * Resolved once, when the class first loads, so the platform must already answer configDir by
     * then.
     */
    private static final Path FILE =
        Platform.get().configDir().resolve("timber.json");

    /// One slot per [Key], indexed by ordinal. Rebuilt wholesale in [#load]
    /// and copied-then-swapped in [#set], so a reader never sees a half-built
    /// array.
    private static volatile int[] values = defaults();

    /// The chop tool list. Same rebuild-then-swap rule as [#values].
    private static volatile Tools tools = Tools.DEFAULTS;
    static final String TOOLS = "tools";
    private static final String TOOLS_COMMENT =
        "Items that fell trees while require_axe is 1:"
            + " item ids (minecraft:stick) and item tags (#minecraft:axes)";

    /// Keys that are not Timber's own settings, kept so saves never drop them:
    /// hand-written notes, the settings of another mod sharing the file,
    /// anything. Saves append them after ours, in their own order, as compact
    /// JSON.
    private static JsonObject extra = new JsonObject();

    /// The disk's last-modified stamp as of our last read or write, so the poll
    /// re-reads only a changed file.
    private static long stamp = -1L;

    /// The file stopped parsing as a JSON object since the last good read. The
    /// values keep their last-good state and [#load] does not rewrite the file;
    /// [#load] clears this whenever it parses again.
    static boolean broken = false;

    private static int poll;

    /// Every key present when the file was first read: the user's own. Null
    /// until that first read, and again after a [#rescan].
    private static Set<String> authored;

    private Config() {
    }

    /// Whether the file carried the key on its first read, before any save
    /// added Timber's own.
    public static boolean authored(Key key) {
        // Before the first load every key reads as not authored.
        return authored != null && authored.contains(key.json);
    }

    /// Forgets the authored set and re-reads the file, so the keys it holds now
    /// count as the user's.
    public static void rescan() {
        authored = null;
        load();
    }

    public static Path file() {
        return FILE;
    }

    /// Whether the file on disk did not parse as a JSON object on the last read.
    public static boolean broken() {
        return broken;
    }

    /**
     * A fresh array on every call, so load can fill it in place without touching the live one.
     */
    private static int[] defaults() {
        var v = new int[Key.values().length];
        for (var k : Key.values())
            v[k.ordinal()] = k.def;
        return v;
    }

    public static int get(Key key) {
        return values[key.ordinal()];
    }

    public static boolean on(Key key) {
        // True only for exactly 1. For the tri-state sneak, 2 is not "on".
        return get(key) == 1;
    }

    /// The chop tool list.
    public static Tools tools() {
        return tools;
    }

    public static Tools setTools(List<String> entries) {
        tools = Tools.of(entries);
        write();
        return tools;
    }

    // Named accessors keep the call sites reading as the settings they are.
    public static int maxLogs() {
        return get(Key.MAX_LOGS);
    }

    public static int maxBlocks() {
        return get(Key.MAX_BLOCKS);
    }

    public static int radius() {
        return get(Key.RADIUS);
    }

    /// Reads the file into the cache: each number clamped, missing ones at
    /// their default, unknown keys kept for the next save. The file is then
    /// rewritten with our comment lines above each setting.
    public static void load() {
        // A missing file leaves this empty, so every setting takes its default and write creates
        // the file.
        var raw = new JsonObject();
        try {
            if (Files.exists(FILE)) {
                JsonElement root = JsonParser.parseString(Files.readString(FILE));
                // A file holding an array or a bare value counts as broken, the same as a syntax
                // error.
                if (!root.isJsonObject())
                    throw new IllegalStateException("not a JSON object");
                raw = root.getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            // A transient bad save (a half-typed edit, a text editor mid-write)
            // must not quietly replace every setting with its default. Keep the
            // last known-good values and touch nothing on disk: remembering the
            // broken stamp keeps each poll from re-warning while it stays broken.
            Timber.LOG.warn(
                "Timber: config unreadable, keeping the current values ({})",
                e.toString());
            // The broken file's stamp is recorded so pollReload waits for the next change on disk
            // instead of failing again every cycle.
            try {
                stamp = Files.getLastModifiedTime(FILE).toMillis();
            } catch (IOException ignored) {
            }
            broken = true;
            return;
        }
        // Cleared only after a successful parse.
        broken = false;

        // The keys of the file the user left us, before any save adds Timber's
        // own. First read wins until a rescan.
        if (authored == null) authored = new HashSet<>(raw.keySet());

        // Starts from defaults, not the cached values, so deleting a key from the file restores
        // its default.
        var v = defaults();
        for (var k : Key.values()) {
            var e = raw.get(k.json);
            try {
                // A string such as "yes" or a boolean throws in getAsInt and keeps the default
                // with a warning. An object or array keeps the default without one.
                if (e != null && e.isJsonPrimitive())
                    v[k.ordinal()] = k.clamp(e.getAsInt());
            } catch (RuntimeException ex) {
                Timber.LOG.warn(
                    "Timber: config {} is not a number, using {}",
                    k.json, k.def
                );
            }
        }

        // The chop tool list holds strings, not a number, so it is read outside
        // the numeric loop: a JSON array of entries, or a single string split
        // into entries. A list without a valid entry is warned about.
        var t = Tools.DEFAULTS;
        var te = raw.get(TOOLS);
        if (te != null) {
            var list = new ArrayList<String>();
            // Non-string array members are skipped. An object value yields an empty list.
            if (te.isJsonArray()) {
                for (var x : te.getAsJsonArray())
                    if (x.isJsonPrimitive()) list.add(x.getAsString());
            }
            if (te.isJsonPrimitive())
                list.addAll(Tools.split(te.getAsString()));
            // Only a warning: the list is still handed to Tools.of below.
            if (Tools.clean(list) == null)
                Timber.LOG.warn(
                    "Timber: config {} has no valid entry, using {}",
                    TOOLS, Tools.DEFAULT
                );
            t = Tools.of(list);
        }

        // Everything that is not one of ours is the user's: carried over, for
        // our writes to return untouched.
        var rest = new JsonObject();
        // Both our numeric keys and the tools list are excluded, so nothing we own is written
        // twice.
        for (var name : raw.keySet())
            if (Key.of(name) == null && !name.equals(TOOLS))
                rest.add(name, raw.get(name));

        // Disk winning on a changed value is the hand-edit mechanism: the poll
        // re-reads the file, and the values apply without a restart.
        tools = t;
        values = v;
        extra = rest;
        // Rewrites even an unchanged file into our layout, with values clamped and comment lines
        // restored. write skips the disk when the text is identical.
        write();
    }

    /// Sets one number (clamped) and persists the file. Unlike a full [#load],
    /// this never re-reads the file, so a hand-corrupted number elsewhere
    /// cannot veto an explicit change.
    public static int set(Key key, int value) {
        // Copy, then swap, so readers holding the old array never see it change.
        var v = values.clone();
        v[key.ordinal()] = key.clamp(value);
        // swap only after the clamp, so a reader never sees a half-built array
        values = v;
        write();
        // Returns the stored value, not the request: set(RADIUS, 100) returns 64.
        return v[key.ordinal()];
    }

    /// Restores every setting to its default and persists.
    public static void reset() {
        // Extra keys and the authored set survive a reset.
        values = defaults();
        tools = Tools.DEFAULTS;
        write();
    }

    /**
     * The // lines make the output non-strict JSON. load reads it back through Gson's lenient
     * JsonParser.
     */
    private static void write() {
        var b = new StringBuilder("{\n");
        // Each setting with its comment line above it, all before the tool list.
        var keys = Key.values();
        for (int i = 0; i < keys.length; i++) {
            var k = keys[i];
            b.append("  // ").append(k.comment)
                .append(" (").append(k.min).append("..").append(k.max)
                .append(", default ").append(k.def).append(")\n");
            // values[i] relies on Key.values() being in ordinal order, which matches the slot
            // layout of the cache.
            b.append("  \"").append(k.json).append("\": ")
                .append(values[i]).append(",\n");
        }
        // The chop tool list: the same comment-line-above-the-value layout as
        // the settings, every entry on one line between the brackets.
        b.append("  // ").append(TOOLS_COMMENT)
            .append(" (default ").append(String.join(", ", Tools.DEFAULT))
            .append(")\n");
        // each entry as a quoted JSON string
        var list = new JsonArray();
        for (var e : tools.entries()) list.add(e);
        b.append("  \"").append(TOOLS).append("\": ").append(list);
        // Everything Timber found and does not own goes back as it was found,
        // in its own order.
        b.append(!extra.keySet().isEmpty() ? ",\n" : "\n");
        int n = 0, total = extra.keySet().size();
        for (var name : extra.keySet()) {
            // Wrapping the name in a JsonPrimitive quotes and escapes it as a JSON string.
            b.append("  ").append(new JsonPrimitive(name)).append(": ")
                .append(extra.get(name));
            // A comma after every extra entry except the last.
            b.append(++n < total ? ",\n" : "\n");
        }
        b.append("}\n");
        String text = b.toString();

        try {
            Files.createDirectories(FILE.getParent());
            // only touch disk when the content actually changed, so a re-load/save
            // of identical values is a no-op (no spurious write, stamp churn).
            if (!Files.exists(FILE) || !Files.readString(FILE).equals(text))
                Files.writeString(FILE, text);
            // The stamp is taken after our own write, so pollReload does not treat that write as a
            // hand edit.
            stamp = Files.getLastModifiedTime(FILE).toMillis();
        } catch (IOException e) {
            Timber.LOG.warn("Timber: could not write the config ({})", e.toString());
        }
    }

    /// Re-reads the file when it changed on disk, checked on every 40th call:
    /// the hand-edit mechanism.
    static void pollReload() {
        // poll is a plain counter, so only every 40th call touches the file system.
        if (++poll < 40) return;
        poll = 0;
        try {
            // Any differing stamp reloads, including an older file copied back in. A deleted file
            // is not reloaded, and the cached values stay.
            if (Files.exists(FILE) && Files.getLastModifiedTime(FILE).toMillis() != stamp) load();
        } catch (IOException ignored) {
        }
    }

    /// The tool list as one chat line, with its default.
    public static String describeTools() {
        return "tools = " + tools.text()
            + " (default " + String.join(", ", Tools.DEFAULT) + ")";
    }

    /// One-line description for the `/timber` chat commands.
    public static String describe(Key key) {
        return key.json + " = " + get(key)
            + " (" + key.min + ".." + key.max + ", default " + key.def + ")";
    }
}
