// Stand-in for Fabric API's ServerTickEvents: start/end of the server tick and of each level's tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
    public static final Event<StartTick> START_SERVER_TICK = EventFactory.createArrayBacked(StartTick.class,
            ls -> s -> { for (var l : ls) l.onStartTick(s); });
    public static final Event<EndTick> END_SERVER_TICK = EventFactory.createArrayBacked(EndTick.class,
            ls -> s -> { for (var l : ls) l.onEndTick(s); });
    public static final Event<StartWorldTick> START_LEVEL_TICK = EventFactory.createArrayBacked(StartWorldTick.class,
            ls -> w -> { for (var l : ls) l.onStartTick(w); });
    public static final Event<EndWorldTick> END_LEVEL_TICK = EventFactory.createArrayBacked(EndWorldTick.class,
            ls -> w -> { for (var l : ls) l.onEndTick(w); });

    private ServerTickEvents() {}

    @FunctionalInterface public interface StartTick { void onStartTick(MinecraftServer server); }
    @FunctionalInterface public interface EndTick { void onEndTick(MinecraftServer server); }
    @FunctionalInterface public interface StartWorldTick { void onStartTick(ServerLevel level); }
    @FunctionalInterface public interface EndWorldTick { void onEndTick(ServerLevel level); }
}
