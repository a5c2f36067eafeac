// Stand-in for Fabric's ClientTickEvents: END_LEVEL_TICK, fired after the client level ticks.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Holds only END_LEVEL_TICK, whose invoker passes the level to every listener.
 */
public final class ClientTickEvents {
    public static final Event<EndLevelTick> END_LEVEL_TICK = EventFactory.createArrayBacked(EndLevelTick.class,
            ls -> level -> { for (EndLevelTick l : ls) l.onEndTick(level); });

    private ClientTickEvents() {}

    @FunctionalInterface public interface EndLevelTick { void onEndTick(ClientLevel level); }
}
