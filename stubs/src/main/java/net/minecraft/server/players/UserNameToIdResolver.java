// Stand-in for Minecraft's UserNameToIdResolver: the name cache (every player who joined, by lower-case name).
package net.minecraft.server.players;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class UserNameToIdResolver {
    private final Map<String, NameAndId> byName = new ConcurrentHashMap<>();

    public void add(NameAndId entry) {
        byName.put(entry.name().toLowerCase(Locale.ROOT), entry);
    }

    public Optional<NameAndId> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
