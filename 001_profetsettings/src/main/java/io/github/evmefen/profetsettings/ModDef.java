package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * One mod's page: identity, grouped settings, presets with their preview
 * scenes and notes, and the hooks the screen calls (save on change, undo
 * snapshot, diagnostics line, lock note). Built fresh by the mod's factory
 * each time the screen opens.
 */
public final class ModDef {
    public record Group(String name, List<Setting> items) {}

    /** A named set of values over the defaults, by setting key. */
    public record Preset(String name, Map<String, Object> values) {}

    public final String id, name, shortName, version, tagline, iconResource;
    /** "owner/repo" on GitHub, empty when the mod takes no bug reports. */
    public String issuesRepo = "";

    public final List<Group> groups = new ArrayList<>();
    public final List<Preset> presets = new ArrayList<>();
    /** Preview kind by preset name. */
    public final Map<String, String> presetKinds = new LinkedHashMap<>();
    /** Preview scene factories by kind. */
    public final Map<String, Function<ModDef, Preview>> previews = new HashMap<>();
    private final Map<String, String> presetNotes = new HashMap<>();

    /** The mod's save hook, run after every change the page makes. */
    public Runnable onChange = () -> {};
    /** Takes the current values and returns what puts them back (Cancel). */
    public Supplier<Runnable> snapshot = () -> {
        Map<Setting, Object> before = new LinkedHashMap<>();
        for (Setting s : all()) if (s.kind != Setting.Kind.ACTION) before.put(s, s.get.get());
        return () -> before.forEach((s, v) -> { if (!Objects.equals(s.get.get(), v)) s.put(v); });
    };
    /** An extra line for bug reports. */
    public Supplier<String> diagnostics = () -> "";
    private Supplier<String> locked = () -> null;

    public ModDef(String id, String name, String shortName, String version, String tagline, String iconResource) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.version = version;
        this.tagline = tagline;
        this.iconResource = iconResource;
    }

    public ModDef issues(String repo) { issuesRepo = repo; return this; }

    public ModDef diagnostics(Supplier<String> line) { diagnostics = line; return this; }

    /** A note that locks the page while it is non-null (e.g. the server decides). */
    public ModDef locked(Supplier<String> note) { locked = note; return this; }

    public ModDef group(String title, Setting... items) {
        groups.add(new Group(title, List.of(items)));
        return this;
    }

    public ModDef scene(String kind, Function<ModDef, Preview> make) {
        previews.put(kind, make);
        return this;
    }

    /** A preset: its name, then setting keys and values in pairs. */
    public ModDef preset(String name, Object... keyValuePairs) {
        if (keyValuePairs.length % 2 != 0) throw new IllegalArgumentException("Preset " + name + ": keys and values must pair up");
        Map<String, Object> v = new LinkedHashMap<>();
        for (int i = 0; i < keyValuePairs.length; i += 2) v.put((String) keyValuePairs[i], keyValuePairs[i + 1]);
        presets.add(new Preset(name, Collections.unmodifiableMap(v)));
        return this;
    }

    /** The preview kind and the note shown for a preset. */
    public ModDef presetPreview(String preset, String kind, String note) {
        presetKinds.put(preset, kind);
        presetNotes.put(preset, note);
        return this;
    }

    /** The mod's own settings in page order; the library's (menu button) are not among them. */
    public List<Setting> all() {
        List<Setting> out = new ArrayList<>();
        for (Group g : groups) for (Setting s : g.items()) if (!s.library) out.add(s);
        return out;
    }

    public Setting find(String key) {
        for (Setting s : all()) if (s.key.equals(key)) return s;
        return null;
    }

    public int changedCount() {
        int n = 0;
        for (Setting s : all()) if (s.changed()) n++;
        return n;
    }

    /** Every own setting back to its default, then the save hook. */
    public void resetAll() {
        for (Setting s : all()) s.reset();
        onChange.run();
    }

    /** Defaults first, then the preset's values, then the save hook. */
    public void applyPreset(Preset p) {
        for (Setting s : all()) s.reset();
        p.values().forEach((key, value) -> {
            Setting s = find(key);
            if (s != null) s.put(value);
            else ProfetSettings.LOG.warn("Preset {} of {} names no setting {}", p.name(), id, key);
        });
        onChange.run();
    }

    /** The preset whose values (over the defaults) are the current ones, else null. */
    public Preset currentPreset() {
        for (Preset p : presets) {
            boolean match = true;
            for (Setting s : all()) {
                if (s.kind == Setting.Kind.ACTION) continue;
                if (!Objects.equals(s.get.get(), p.values().getOrDefault(s.key, s.def))) { match = false; break; }
            }
            if (match) return p;
        }
        return null;
    }

    public String presetNote(Preset p) { return presetNotes.getOrDefault(p.name(), ""); }

    /** The debug lock for every page when set, else this mod's note; null when unlocked. */
    public String lockedNote() { return ProfetSettings.lockAll != null ? ProfetSettings.lockAll : locked.get(); }
}
