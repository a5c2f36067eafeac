// Stand-in for Minecraft's UserNameToIdResolver: the name cache (every player who joined, by lower-case name),
// kept in a usercache.json as vanilla does, so names resolve across restarts.
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entries here never expire and the file keeps all of them; vanilla's usercache stores an expiry
 * date per entry and saves at most 1000.
 */
public class UserNameToIdResolver {
    private final Map<String, NameAndId> byName = new ConcurrentHashMap<>();
    private final Path file;

    public UserNameToIdResolver(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                add0(new NameAndId(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString()));
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private boolean add0(NameAndId entry) {
        return !entry.equals(byName.put(entry.name().toLowerCase(Locale.ROOT), entry));
    }

    public synchronized void add(NameAndId entry) {
        if (!add0(entry)) return;
        JsonArray a = new JsonArray();
        for (NameAndId n : byName.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", n.name());
            o.addProperty("uuid", n.id().toString());
            a.add(o);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, a.toString());
        } catch (IOException ignored) {
        }
    }

    public Optional<NameAndId> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
