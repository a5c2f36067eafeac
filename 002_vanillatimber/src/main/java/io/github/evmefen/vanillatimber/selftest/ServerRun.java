package io.github.evmefen.vanillatimber.selftest;

import com.mojang.authlib.GameProfile;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.server.Hooks;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.ReferenceCountUtil;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;

/**
 * The dedicated-server selftest, selected by {@code vanilla_timber.selftest.mode=server}. Once the
 * server has ticked 20 times it runs the audit, joins a bot player through a socket-less connection
 * and starts Parity; the server is stopped when Parity finishes.
 */
final class ServerRun {
    private ServerRun() {
    }

    /** The bot player's name. */
    private static final String USER = System.getProperty("vanilla_timber.selftest.user", "Builder");

    static boolean wanted() {
        // This reads the mode without a default, so only an explicit "server" mode selects this
        // run.
        return SelfTest.active() && "server".equals(System.getProperty("vanilla_timber.selftest.mode"));
    }

    /** Installs this run as the server's test tick hook. */
    static void arm() {
        Hooks.testTick = ServerRun::tick;
    }

    private static boolean started;

    private static void tick(MinecraftServer server) {
        // started is set before the attempt, so a start that fails is never retried.
        if (!started && server.isDedicatedServer() && server.getTickCount() >= 20) {
            started = true;
            try {
                ModTestHook.audit();
                SelfTest.record("boot", true, "dedicated server up");
                join(server);
                // Passes only if the bot is the one and only player on the server.
                SelfTest.record("bot joined", server.getPlayerList().getPlayers().size() == 1,
                        server.getPlayerList().getPlayers().size() + " players");
                Parity.begin(server, System.getProperty("vanilla_timber.selftest.groups", "all"));
            } catch (Throwable t) {
                Timber.LOG.error("[selftest] server run failed to start", t);
                SelfTest.record("server run", false, t.toString());
                // A failed start still writes the results collected so far before halting.
                stop(server);
                return;
            }

            // Waits for Parity on its own thread so the server thread is never blocked.
            final var watch = new Thread(() -> {
                // The loop also ends if the server stops on its own, so this thread cannot outlive
                // the server's run.
                while (!Parity.finished() && server.isRunning())
                    Parity.sleep(50);
                stop(server);
            }, "timber-selftest-server");
            watch.setDaemon(true);
            watch.start();
        }

    }

    private static void stop(MinecraftServer server) {
        SelfTest.writeResults();
        // The results are written on the calling thread; the halt is queued onto the server
        // thread.
        server.execute(() -> server.halt(false));
    }

    /** Joins a bot through a real Connection whose channel is an embedded one that discards all writes. */
    private static void join(MinecraftServer server) throws ReflectiveOperationException {
        // The offline UUID is derived from the name, so the same name gives the same UUID on every
        // run.
        var profile = new GameProfile(UUIDUtil.createOfflinePlayerUUID(USER), USER);
        var level = server.overworld();
        var connection = new Connection(PacketFlow.SERVERBOUND);
        var channel = new EmbeddedChannel(new Sink());
        // Every Channel-typed field is pointed at the embedded channel, so all outbound packets
        // reach Sink.
        for (var field : Connection.class.getDeclaredFields()) {
            if (field.getType() == Channel.class) {
                field.setAccessible(true);
                field.set(connection, channel);
            }
        }
        var bot = new Bot(server, level, profile, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(connection, bot, CommonListenerCookie.createInitial(profile, false));
    }

    /**
     * A player without a client: it runs the player tick itself and keeps the chunk source and the
     * chunk sender moving as a client would.
     */
    private static final class Bot extends ServerPlayer {
        Bot(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
            super(server, level, profile, information);
        }

        @Override
        public void tick() {
            super.tick();
            doTick();
            level().getChunkSource().move(this);
            // Stands in for the client's chunk batch receipt.
            connection.chunkSender.onChunkBatchReceivedByClient(64);
        }
    }

    /** Drops every outbound message. */
    private static final class Sink extends ChannelOutboundHandlerAdapter {
        @Override
        public void write(ChannelHandlerContext context, Object packet, ChannelPromise promise) {
            // Each outbound packet is released so reference-counted buffers are freed. The promise
            // is completed so callers waiting on the write do not hang.
            ReferenceCountUtil.release(packet);
            promise.trySuccess();
        }
    }
}
