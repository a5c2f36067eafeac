package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.platform.Platform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/// Warns when another tree-felling mod is installed alongside Timber: a log
/// line at start, and each gamemaster once in chat.
public final class Conflicts {
    /// Ids of other mods that fell trees, with their display names.
    static final Map<String, String> KNOWN = Map.of(
        "fallingtree", "FallingTree",
        "treechop", "HT's TreeChop"
    );

    /// The known ids found loaded, sorted.
    private static List<String> present = List.of();

    /// Players already told in chat.
    private static final Set<UUID> TOLD = new HashSet<>();

    private Conflicts() {
    }

    /// At server start: the known ids the platform reports loaded, sorted.
    static void started() {
        Platform platform = Platform.get();
        List<String> found = new ArrayList<>();
        // Map.of has no defined iteration order, so the ids are sorted below to keep the log and
        // chat order stable.
        for (String id : KNOWN.keySet()) {
            if (platform.isModLoaded(id)) {
                found.add(id);
            }
        }
        found.sort(null);
        use(found);
    }

    /// At server stop: forgets the set and who was told.
    static void stopped() {
        present = List.of();
        TOLD.clear();
    }

    /// The foreign tree-fellers loaded, by id.
    public static List<String> present() {
        return present;
    }

    /// Installs a set of ids: keeps those [#KNOWN] names, resets who was told
    /// and logs a warning for each.
    public static List<String> use(List<String> enumerated) {
        List<String> found = new ArrayList<>();
        for (String id : enumerated)
            if (KNOWN.containsKey(id)) found.add(id);
        present = List.copyOf(found);
        // A new set means every gamemaster is told again.
        TOLD.clear();
        for (String id : present)
            Timber.LOG.warn(
                "Timber: {} is also installed and fells trees too."
                + " Remove one of them.", KNOWN.get(id));
        return present;
    }

    /// Tells a gamemaster in chat about each foreign tree-feller, once per
    /// player. Returns whether anything was said.
    public static boolean tell(ServerPlayer player) {
        // TOLD.add runs last, so a player without permission is not recorded and is still told
        // once granted it.
        if (present.isEmpty()
            || !player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
            || !TOLD.add(player.getUUID()))
            return false;
        // the mod name is passed as an argument of the translation key
        for (String id : present) {
            String name = KNOWN.get(id);
            Say.chat(
                player, Component.translatableWithFallback(
                    "vanilla_timber.msg.conflict",
                    "Timber: " + name
                        + " is also installed and fells trees too."
                        + " Remove one of them.",
                    name
                ).withStyle(ChatFormatting.YELLOW)
            );
        }
        return true;
    }
}
