package io.github.evmefen.profetsettings;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static entry point. Register each of your mods once client-side, then
 * open the screen.
 */
public final class ProfetSettings {
    public static final String ID = "profet_settings";
    public static final Logger LOG = LoggerFactory.getLogger("Profet Settings");

    private ProfetSettings() {}

    // LinkedHashMap keeps registration order.
    private static final Map<String, Supplier<ModDef>> MODS = new LinkedHashMap<>();

    /**
     * Until versionSource is called every id maps to "", so modVersion returns "" and ReportSender
     * sends the user agent "ProfetSettings/dev".
     */
    private static Function<String, String> versions = id -> "";

    public record ModEntry(String id, String name, String version) {}
    public interface EnvInfo {
        String loaderName();
        String loaderVersion();
        java.util.List<ModEntry> mods();
    }
    /**
     * Fallback until envSource is called: loader "Unknown", an empty loader version and no mods.
     */
    private static EnvInfo env = new EnvInfo() {
        public String loaderName() { return "Unknown"; }
        public String loaderVersion() { return ""; }
        public java.util.List<ModEntry> mods() { return java.util.List.of(); }
    };

    /** URLs open through this opener. Defaults to the platform browser. */
    public static Consumer<URI> uriOpener =
            u -> Util.getPlatform().openUri(u);

    /** Where bug reports are POSTed.
     *  JVM-overridable: -Dprofet_settings.reportUrl=… */
    public static String reportEndpoint = System.getProperty("profet_settings.reportUrl",
            "https://reports.example/v1/report");

    /** Debug override: when non-null the screen is locked with this note. */
    static String lockAll = null;

    /** Debug knob: demo settings injected into one mod's page. */
    private static String extraMod = null;
    private static Setting[] extra = new Setting[0];

    /** Support link. */
    public static final String KOFI = "https://ko-fi.com/example-author";

    /**
     * Registering an id again replaces its factory but keeps its first position, because
     * LinkedHashMap.put on an existing key keeps insertion order. The factory is not called here;
     * it runs on every build() and rebuild().
     */
    public static synchronized void register(String modId, Supplier<ModDef> def) {
        MODS.put(modId, def);
    }

    public static synchronized boolean isEmpty() {
        return MODS.isEmpty();
    }

    /** Opens the settings screen on modId; returns parent when nothing is registered. */
    public static Screen screen(Screen parent, String modId) {
        // build() calls every factory again, so each opened screen gets fresh ModDef instances.
        List<ModDef> mods = build();
        return mods.isEmpty() ? parent : new ProfetSettingsScreen(parent, mods, modId);
    }

    /** Additive opt-in injection: prepends a demo group to modId's page
     *  without touching its registered def. Test use only. */
    public static void debugExtra(String modId, Setting... s) {
        extraMod = modId;
        extra = s;
    }

    /** Rebuild one mod's def on demand. Null if never registered or the
     *  factory threw. */
    static synchronized ModDef rebuild(String id) {
        var f = MODS.get(id);
        if (f == null) return null;
        // withExtra runs here as well, so a rebuilt page keeps the injected group and the menu
        // button section.
        try { return withExtra(f.get()); }
        catch (RuntimeException | LinkageError ex) {
            LOG.error("Could not rebuild the settings of {}", id, ex);
            return null;
        }
    }

    public static void debugLockAll(String note) { lockAll = note; }

    /** Drops the persisted bug state and reloads it. */
    public static void debugResetBugState() {
        try {
            Files.deleteIfExists(BugState.file());
        } catch (IOException e) {
            // Nothing to delete or not deletable: reload whatever is there.
        }
        // Reload runs even when the delete failed, so the in-memory state always matches what is
        // on disk.
        BugState.reload();
    }

    public static void debugReloadBugState() { BugState.reload(); }

    /** Adds the injected group and the built-in menu button section.
     *  Runs on both the build() and rebuild() paths. */
    private static ModDef withExtra(ModDef d) {
        // Index 0 puts the injected group above the mod's own groups. d.groups must be mutable for
        // this and for the add below.
        if (d.id.equals(extraMod) && extra.length > 0)
            d.groups.add(0, new ModDef.Group("Test", java.util.List.of(extra)));
        // The Profet menu button lands in its own section unless the def already has it.
        if (d.groups.stream().noneMatch(g -> g.items().stream()
                .anyMatch(s -> s.key.equals("profet_settings.menuButton"))))
            d.groups.add(new ModDef.Group(
                    I18n.get("profet_settings.menu.group"), java.util.List.of(MenuButton.setting())));
        return d;
    }

    /** Test hook: the assembled (injected) mod list. */
    static java.util.List<ModDef> mods() { return build(); }

    public static boolean isScreen(Screen s) { return s instanceof ProfetSettingsScreen; }

    private static synchronized java.util.List<ModDef> build() {
        java.util.List<ModDef> out = new ArrayList<>();
        for (var e : MODS.entrySet()) {
            try {
                out.add(withExtra(e.getValue().get()));
            } catch (RuntimeException | LinkageError ex) {
                // A failing def factory only omits this mod; the next
                // build() calls the factory again.
                LOG.error("Could not build the settings of {}", e.getKey(), ex);
            }
        }
        // Pages are ordered by display name, not by registration. List.sort is stable, so equal
        // names keep registration order.
        out.sort(Comparator.comparing(m -> m.name));
        return out;
    }

    // Environment info: modVersion reads the id->version source,
    // envSource supplies the loader and mod list.
    public static String modVersion(String id) { return versions.apply(id).split("\\+")[0]; }
    /**
     * modVersion keeps only the text before the first '+', so "1.4.2+build7" becomes "1.4.2". A
     * value without '+' is returned whole.
     */
    public static void versionSource(Function<String, String> source) { versions = source; }
    public static void envSource(EnvInfo info) { env = info; }
    public static EnvInfo env() { return env; }
}
