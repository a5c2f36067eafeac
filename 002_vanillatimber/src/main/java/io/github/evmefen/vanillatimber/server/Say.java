package io.github.evmefen.vanillatimber.server;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends Timber's messages to players.
 *
 * <p>
 * Every message is also passed to {@link #tap} when one is set.
 */
public final class Say {
    /** Optional observer of every message sent through this class. */
    public static volatile BiConsumer<ServerPlayer, Component> tap;

    private Say() {
    }

    /** Shows the message on the player's action bar. */
    static void bar(ServerPlayer player, Component text) {
        // The field is read once into a local, so a tap cleared by another thread between the
        // check and the call cannot lead to a null call. The tap sees each message before it is
        // sent.
        BiConsumer<ServerPlayer, Component> t = tap;
        if (t != null) {
            t.accept(player, text);
        }
        player.sendOverlayMessage(text);
    }

    /** Sends the message to the player's chat. */
    static void chat(ServerPlayer player, Component text) {
        BiConsumer<ServerPlayer, Component> t = tap;
        if (t != null) {
            t.accept(player, text);
        }
        player.sendSystemMessage(text);
    }
}
