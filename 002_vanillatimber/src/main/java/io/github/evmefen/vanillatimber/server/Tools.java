package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.Timber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The config's {@code tools} list compiled into tag keys and item ids.
 *
 * <p>Entries starting with {@code #} are item tag ids ({@code #minecraft:axes}), the rest are item
 * ids ({@code minecraft:wooden_axe}).
 */
public final class Tools {
    /** The shipped default: the axe tags. */
    public static final List<String> DEFAULT = List.of("#minecraft:axes", "#c:tools/axe");

    private final List<String> entries;
    private final List<TagKey<Item>> tags = new ArrayList<>();
    private final Set<Identifier> items = new HashSet<>();
    /**
     * Unknown item ids are warned about once per Tools instance, on the first match against an
     * item list.
     */
    private boolean checked;

    private Tools(List<String> entries) {
        // The constructor is reached only from of() with a cleaned list, or with DEFAULT.
        this.entries = List.copyOf(entries);
        for (String e : entries) {
            if (e.startsWith("#")) {
                // The leading '#' is stripped, so "#minecraft:axes" becomes the item tag
                // minecraft:axes.
                tags.add(TagKey.create(Registries.ITEM, Identifier.tryParse(e.substring(1))));
            } else {
                items.add(Identifier.tryParse(e));
            }
        }
    }

    /** The compiled default list. */
    public static final Tools DEFAULTS = new Tools(DEFAULT);

    /**
     * Clean a raw entry list into stored form: trimmed, de-duplicated, validated. Returns {@code null}
     * when nothing usable remains. Unparseable entries are logged and skipped.
     */
    public static List<String> clean(Iterable<String> raw) {
        List<String> out = new ArrayList<>();
        for (String s : raw) {
            if (s == null) continue;
            String t = s.trim();
            if (t.isEmpty()) continue;
            boolean tag = t.startsWith("#");
            String id = tag ? t.substring(1) : t;
            Identifier parsed = Identifier.tryParse(id);
            if (parsed == null) {
                Timber.LOG.warn("Timber: config tools entry '{}' is not an item id or #tag, skipped", t);
                continue;
            }
            // Normalized through Identifier before the duplicate check, so "stick" and
            // "minecraft:stick" collapse into one "minecraft:stick".
            String norm = (tag ? "#" : "") + parsed;
            if (!out.contains(norm)) out.add(norm);
        }
        // null rather than an empty list, so callers can tell "nothing usable" apart from a list.
        return out.isEmpty() ? null : out;
    }

    /** The typed text is comma- or space-separated ({@code #minecraft:axes minecraft:stick}): split it the same way. */
    public static List<String> split(String text) {
        List<String> out = new ArrayList<>();
        // Runs of commas and whitespace act as one separator. A leading separator yields an empty
        // first piece, which is dropped: " #a, b" gives ["#a", "b"].
        for (String s : text.split("[,\\s]+")) {
            if (!s.isBlank()) out.add(s);
        }
        return out;
    }

    /** Compile a list, falling back to the built-in default. */
    public static Tools of(List<String> entries) {
        List<String> c = entries == null ? null : clean(entries);
        // A null list, nothing usable, or a list that cleans to exactly DEFAULT all share the
        // DEFAULTS instance.
        return c != null && !c.equals(DEFAULT) ? new Tools(c) : DEFAULTS;
    }

    public List<String> entries() {
        return entries;
    }

    /** Joined for display ({@code #minecraft:axes, minecraft:stick}). */
    public String text() {
        return String.join(", ", entries);
    }

    /** Does this stack match a listed tag or item id; unknown item ids are logged on the first check. */
    public boolean matches(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (TagKey<Item> t : tags) {
            if (stack.is(t)) return true;
        }
        // A tags-only list skips the registry check and lookup.
        if (items.isEmpty()) return false;
        if (!checked) {
            checked = true;
            for (Identifier id : items) {
                if (!BuiltInRegistries.ITEM.containsKey(id)) {
                    Timber.LOG.warn("Timber: config tools entry '{}' is no item in this game", id);
                }
            }
        }
        return items.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
