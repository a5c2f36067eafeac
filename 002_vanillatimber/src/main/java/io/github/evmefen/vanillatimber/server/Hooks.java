package io.github.evmefen.vanillatimber.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Entry points called by the platform: pure routing to the server modules.
 */
public final class Hooks {
    /** Test instrumentation: end-of-tick observer, null unless a test sets it. */
    @Nullable
    public static volatile Consumer<MinecraftServer> testTick;

    /**
     * Several requests within one tick collapse into a single Api.load at tick end.
     */
    private static boolean reloadPending;

    private Hooks() {}

    /** Start order: migrate -> api -> pending returns -> player objective -> conflicts. */
    public static void serverStarted(MinecraftServer server) {
        // Migrate.start runs before Api.load so the meta version it may drop and the config it
        // imports are in place when the api loads.
        Migrate.start(server);
        Api.load(server);
        Pending.returnAll(server);
        Players.ensureObjective(server);
        Conflicts.started();
    }

    public static void serverStopping(MinecraftServer server) {
        Migrate.stopping();
        Falls.stopping();
        Players.stopping(server);
    }

    public static void serverStopped(MinecraftServer server) {
        Conflicts.stopped();
    }

    /** /reload completed. A failed reload keeps the old data serving, so the api is only reloaded on success. */
    public static void dataReloaded(MinecraftServer server, boolean success) {
        if (success) {
            Api.load(server);
        }
    }

    /** Schedules an api reload at the end of the current server tick. */
    public static void dataReloadedSoon() {
        reloadPending = true;
    }

    /** A dimension's tick begins: chop matcher, then the fall step for this dimension. */
    public static void levelTickStart(ServerLevel level) {
        // Within each dimension's tick, chops are matched before falls step.
        Chops.tick(level);
        Falls.tick(level);
    }

    /** Final phase: pending api reload, migration sweep, player tick, the 1 Hz chop sync and the test observer. */
    public static void serverTickEnd(MinecraftServer server) {
        if (reloadPending) {
            // Cleared before loading, so an Api.load that throws is not retried every tick.
            reloadPending = false;
            Api.load(server);
        }
        Migrate.tick(server);
        Players.tick(server);
        // At 20 ticks per second this is once a second, and it includes tick 0.
        if (server.getTickCount() % 20 == 0) {
            Chops.sync(server);
        }
        // The volatile field is read once, so the null check and the call see the same observer.
        Consumer<MinecraftServer> t = testTick;
        if (t != null) {
            t.accept(server);
        }
    }

    public static void join(MinecraftServer server, ServerPlayer player) {
        Migrate.join(server, player);
        Conflicts.tell(player);
        Chops.sendSettings(player);
    }

    public static void leave(ServerPlayer player) {
        Viewers.leave(player);
        Falls.leave(player);
    }

    /** Entity load: old-version entities are queued for removal. */
    public static void entityLoad(Entity entity) {
        Migrate.entityLoad(entity);
    }

    /** A player broke a block: handed to {@link Falls} as a chop candidate. */
    public static void blockBroken(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        Falls.chop(level, player, pos, state);
    }

    /** Companion client hello; other protocol versions are ignored. */
    public static void hello(ServerPlayer player, int version) {
        // Only protocol version 4 gets viewer registration, settings and cells.
        if (version != 4) {
            return;
        }
        Viewers.hello(player);
        Chops.sendSettings(player);
        Chops.sendCells(player);
    }

    /** Registers the /timber command tree. */
    public static void commands(CommandDispatcher<CommandSourceStack> d) {
        TimberCommand.register(d);
    }
}
