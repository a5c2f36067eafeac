// Stand-in for Fabric Loader: the mods are the fabric.mod.json files on the class path and in the game
// folder's mods/*.jar (their metadata only: their classes are not loaded) plus the built-in minecraft, java
// and fabricloader; entry points are made on first use, one object a class.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.HostMixinService;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.SharedConstants;
import org.spongepowered.asm.mixin.Mixins;

/**
 * A single loader, shared as INSTANCE: boot fills the mods map from each fabric.mod.json for this
 * side, hands their mixin configs to Mixin and adds three built-in mods. getEntrypointContainers
 * then walks those mods in insertion order, builds each entry point class on first request and
 * reuses that object under every key.
 */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    /** The Fabric Loader version this stands in for. */
    public static final String VERSION = "0.18.4";

    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private final Map<String, Object> instances = new HashMap<>();
    private EnvType env;
    private Path gameDir;

    private record Mod(String id, String name, String version, JsonObject entrypoints) implements ModContainer, ModMetadata {
        @Override public ModMetadata getMetadata() { return this; }
        @Override public String getId() { return id; }
        @Override public String getName() { return name; }
        @Override public Version getVersion() { return () -> version; }
    }

    private record Entry<T>(T getEntrypoint, ModContainer getProvider) implements EntrypointContainer<T> {}

    /** Called once by host.Main in the game class loader: reads the mods of this side, adds their
     *  mixin configs and moves Mixin on to its DEFAULT phase. */
    public static void boot(boolean server, Path gameDir) throws IOException {
        FabricLoaderImpl l = INSTANCE;
        l.env = server ? EnvType.SERVER : EnvType.CLIENT;
        l.gameDir = gameDir.toAbsolutePath().normalize();
        String side = server ? "server" : "client";
        List<String> configs = new ArrayList<>();
        List<URL> urls = Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"));
        Path modsDir = l.gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) try (var s = Files.list(modsDir)) {
            for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).sorted().toList()) urls.add(java.net.URI.create("jar:" + jar.toUri() + "!/fabric.mod.json").toURL());
        }
        for (URL url : urls) {
            JsonObject j;
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                j = JsonParser.parseReader(r).getAsJsonObject();
            }
            if (!onSide(j, side)) continue;
            String id = j.get("id").getAsString();
            JsonObject ep = j.has("entrypoints") ? j.getAsJsonObject("entrypoints") : new JsonObject();
            // A repeated id replaces the earlier entry but keeps its first place in the map, and
            // the mixin configs of both are added; Fabric Loader refuses to start on duplicate
            // mods.
            l.mods.put(id, new Mod(id, j.has("name") ? j.get("name").getAsString() : id, j.get("version").getAsString(), ep));
            if (j.has("mixins")) for (JsonElement m : j.getAsJsonArray("mixins")) {
                if (m.isJsonPrimitive()) configs.add(m.getAsString());
                else if (onSide(m.getAsJsonObject(), side)) configs.add(m.getAsJsonObject().get("config").getAsString());
            }
        }
        Mixins.addConfigurations(configs.toArray(String[]::new));
        HostMixinService.ready();
        l.builtin("minecraft", "Minecraft", SharedConstants.getCurrentVersion().name());
        l.builtin("java", System.getProperty("java.vm.name"), System.getProperty("java.specification.version"));
        l.builtin("fabricloader", "Fabric Loader", VERSION);
    }

    private static boolean onSide(JsonObject j, String side) {
        String e = j.has("environment") ? j.get("environment").getAsString() : "*";
        return e.equals("*") || e.equals(side);
    }

    private void builtin(String id, String name, String version) {
        mods.put(id, new Mod(id, name, version, new JsonObject()));
    }

    @Override
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> out = new ArrayList<>();
        for (Mod m : mods.values()) {
            JsonArray list = m.entrypoints.getAsJsonArray(key);
            if (list == null) continue;
            for (JsonElement e : list) {
                // An object entry's adapter is ignored and every class is built with its
                // no-argument constructor, unlike Fabric Loader, which goes through the named
                // language adapter.
                String cls = e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("value").getAsString();
                out.add(new Entry<>(type.cast(instance(cls)), m));
            }
        }
        return out;
    }

    private Object instance(String cls) {
        synchronized (instances) {
            Object o = instances.get(cls);
            if (o == null) {
                try {
                    o = Class.forName(cls, true, FabricLoaderImpl.class.getClassLoader()).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Could not create entry point " + cls, e);
                }
                instances.put(cls, o);
            }
            return o;
        }
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        return getEntrypointContainers(key, type).stream().map(EntrypointContainer::getEntrypoint).toList();
    }

    @Override public boolean isModLoaded(String id) { return mods.containsKey(id); }
    @Override public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }
    @Override public Collection<ModContainer> getAllMods() { return Collections.unmodifiableCollection(mods.values()); }
    @Override public EnvType getEnvironmentType() { return env; }
    @Override public Path getGameDir() { return gameDir; }

    @Override
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
