package io.github.evmefen.vanillatimber.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * Who has Timber on, toggled through the {@code timber} trigger objective.
 *
 * <p>
 * Each tick the players' trigger scores are read and reset, and the result is reported in chat.
 */
public final class Players extends SavedData {
    /**
     * The chat button runs "/trigger timber", so this name and that command must stay in step.
     */
    static final String OBJECTIVE = "timber";

    /**
     * Only players who turned Timber off are stored. A player never seen before is on, and the
     * saved list stays short.
     */
    private static final Codec<Players> CODEC = RecordCodecBuilder.create(i -> i
        .group(UUIDUtil.CODEC.listOf().optionalFieldOf("off", List.of()).forGetter(d -> List.copyOf(d.off)))
        .apply(i, Players::new));

    private static final SavedDataType<Players> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("vanilla_timber", "players"),
            () -> new Players(List.of()), CODEC, DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

    private final Set<UUID> off = new HashSet<>();

    private Players(List<UUID> off) {
        this.off.addAll(off);
    }

    /**
     * The data is kept in the overworld's storage, so there is one setting per player for the
     * whole server, whatever dimension they are in.
     */
    private static Players get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Players are on unless they turned Timber off. */
    public static boolean enabled(MinecraftServer server, UUID player) {
        return !get(server).off.contains(player);
    }

    public static void setEnabled(MinecraftServer server, UUID player, boolean enabled) {
        Players data = get(server);
        // The record is marked dirty only when the set actually changed. Turning on a player who
        // is already on writes nothing.
        if (enabled ? data.off.remove(player) : data.off.add(player)) {
            data.setDirty();
        }
    }

    /** Removes the trigger objective; it is created again when needed. */
    static void stopping(MinecraftServer server) {
        Objective o = server.getScoreboard().getObjective(OBJECTIVE);
        if (o != null) {
            server.getScoreboard().removeObjective(o);
        }
    }

    static void tick(MinecraftServer server) {
        Config.pollReload();
        poll(server);
    }

    /** Returns the trigger objective, creating it if it does not exist yet. */
    static Objective ensureObjective(MinecraftServer server) {
        Scoreboard sb = server.getScoreboard();
        Objective o = sb.getObjective(OBJECTIVE);
        if (o == null) {
            // A TRIGGER objective lets players without operator rights set their own score with
            // /trigger.
            o = sb.addObjective(OBJECTIVE, ObjectiveCriteria.TRIGGER, Component.literal("Timber"),
                    ObjectiveCriteria.RenderType.INTEGER, true, null);
        }
        return o;
    }

    private static void poll(MinecraftServer server) {
        if (server.getPlayerList().getPlayers().isEmpty()) {
            return; // A trigger may only be used by players, so none can change: skip the scan entirely.
        }
        Scoreboard sb = server.getScoreboard();
        Objective o = ensureObjective(server);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            ScoreAccess score = sb.getOrCreatePlayerScore(p, o);
            int v = score.get();
            // Values above 3 are still reset here, but toggle ignores them, so they change
            // nothing.
            if (v > 0) {
                score.set(0); // Consume it so the trigger can be used again later.
                toggle(server, p, v);
            }
            if (score.locked()) {
                score.unlock(); // triggers stay usable only while this is released
            }
        }
    }

    /**
     * Values outside 1 to 3 are ignored and send no message.
     */
    static void toggle(MinecraftServer server, ServerPlayer player, int value) {
        if (value < 1 || value > 3) {
            return;
        }
        // 1 toggles, 2 forces on, 3 forces off.
        boolean on = value == 1 ? !enabled(server, player.getUUID()) : value == 2;
        setEnabled(server, player.getUUID(), on);
        // Both states offer the same command, because a plain trigger sends 1, which toggles.
        Say.chat(player, Component.literal("\uD83E\uDE93 Timber ").withStyle(ChatFormatting.GOLD)
            .append(Component.literal(on ? "enabled" : "disabled")
                .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED))
            .append(Component.literal(" for you. ").withStyle(ChatFormatting.GRAY))
            .append(button(on ? "[Turn off]" : "[Turn on]", on ? ChatFormatting.RED : ChatFormatting.GREEN,
                    "/trigger timber", "/trigger timber")));
    }

    static MutableComponent button(String label, ChatFormatting color, String hover, String command) {
        return Component.literal(label).withStyle(Style.EMPTY
            .withColor(color)
            .withHoverEvent(new HoverEvent.ShowText(Component.literal(hover)))
            .withClickEvent(new ClickEvent.RunCommand(command)));
    }
}
