// Stand-in for what Fabric Loader and Minecraft's main do after the mods are loaded: the "main" entry points,
// the server (integrated, or dedicated with --server or --multiplayer) on its own thread at 20 ticks a second with
// one level and one player (--username NAME, Player by default), then on a client run the client (1920x1080), the
// "client" entry points, the title screen and, a moment later (its Singleplayer button's hook, or with
// --multiplayer its Multiplayer button's: the dedicated server stands in for one on the network, and the player
// joins it as a non-operator), the world. Typed lines are read by Input.
package host.game;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.Wire;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BlockStorage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Start {
    static final Logger LOG = LoggerFactory.getLogger("Start");
    static final long TICK = 50_000_000L;
    static final boolean SELFTEST = System.getProperty("vanilla_timber.selftest") != null;
    static GameProfile profile = profile("Player");
    /** The client joins the dedicated server (--multiplayer). */
    static boolean multiplayer;
    static MinecraftServer server;
    static volatile Client mc;
    /** The player, once in the world. */
    static volatile ServerPlayer player;
    static volatile boolean crashed;
    /** Frames every tick until then (System.nanoTime), as screens animate after GUI input. */
    static volatile long framesUntil;
    private static final CompletableFuture<Void> entered = new CompletableFuture<>();

    public static void main(String[] args) throws Exception {
        FabricLoader loader = FabricLoader.getInstance();
        boolean dedicated = loader.getEnvironmentType() == EnvType.SERVER;
        Path dir = loader.getGameDir();
        List<String> a = List.of(args);
        multiplayer = !dedicated && a.contains("--multiplayer");
        int u = a.indexOf("--username");
        if (u >= 0 && u + 1 < a.size()) profile = profile(a.get(u + 1));
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        if (dedicated || multiplayer) loader.getEntrypoints("server", DedicatedServerModInitializer.class).forEach(DedicatedServerModInitializer::onInitializeServer);
        server = dedicated || multiplayer ? new MinecraftServer(dir.resolve("world"), true) : new IntegratedServer(dir.resolve("saves/world"));
        CompletableFuture<Void> up = new CompletableFuture<>();
        Thread serverThread = new Thread(() -> serverLoop(up), "Server thread");
        serverThread.start();
        up.join();
        int code = 0;
        try {
            if (dedicated) {
                if (!SELFTEST) server.submit(() -> join(null)).join();
                Input.start(entered);
                entered.complete(null);
                serverThread.join();
            } else {
                mc = new Client(dir.toFile(), new User(profile.name(), profile.id()));
                loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
                if (multiplayer) TitleScreen.multiplayer = Start::enter;
                else TitleScreen.singleplayer = Start::enter;
                mc.gui.setScreen(new TitleScreen());
                mc.onGameLoadFinished();
                Input.start(SELFTEST && !multiplayer ? CompletableFuture.completedFuture(null) : entered);
                clientLoop();
                if (mc.level != null) leave();
            }
        } catch (Throwable t) {
            LOG.error("The game crashed", t);
            code = 1;
        }
        server.halt(false);
        serverThread.join();
        System.exit(crashed ? 1 : code);
    }

    /** The server thread: start, then a tick every 50 ms (queued tasks in between) until halted, then stop. */
    private static void serverLoop(CompletableFuture<Void> up) {
        try {
            server.start();
        } catch (Throwable t) {
            up.completeExceptionally(t);
            return;
        }
        up.complete(null);
        try {
            long next = System.nanoTime();
            while (server.isRunning()) {
                serverTick();
                next = Math.max(next + TICK, System.nanoTime() - 40 * TICK); // behind: catch up, as the game does within 2 s
                while (server.isRunning() && System.nanoTime() < next) {
                    server.runAllTasks();
                    LockSupport.parkNanos(1_000_000);
                }
            }
        } catch (Throwable t) {
            LOG.error("The server crashed", t);
            crashed = true;
        }
        server.stop();
        if (mc != null) mc.stop();
    }

    static void serverTick() {
        server.tickServer();
        Input.serverTick();
    }

    /** The render thread: the client's ticks, and frames (each tick in a selftest run, for its hooks; for a
     *  second after GUI input; else one a second: a frame costs much CPU); queued tasks (typed input) run in between. */
    private static void clientLoop() {
        long next = System.nanoTime();
        for (int n = 0; mc.isRunning(); n++) {
            if (SELFTEST || System.nanoTime() < framesUntil || n % 20 == 0) {
                mc.runTick(true);
            } else {
                mc.runAllTasks();
                for (int t = Math.min(10, mc.deltaTracker.advanceTime(System.currentTimeMillis())); t > 0; t--) mc.tick();
            }
            next = Math.max(next + TICK, System.nanoTime() - TICK);
            for (long now; mc.isRunning() && (now = System.nanoTime()) < next; mc.runAllTasks()) LockSupport.parkNanos(next - now);
        }
    }

    static GameProfile profile(String name) {
        return new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name);
    }

    /** On the server thread: the player joins (survival, on the floor; op unless on --multiplayer), linked to the
     *  client if there is one. */
    private static ServerPlayer join(Minecraft client) {
        ServerPlayer p = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        p.setPos(0.5, BlockStorage.FLOOR_Y + 1, 0.5);
        if (!multiplayer) server.getPlayerList().op(p.nameAndId());
        server.getPlayerList().placeNewPlayer(p);
        if (client != null) Wire.connect(server, p, client);
        else ready(p);
        player = p;
        return p;
    }

    /** Server thread: Fabric's JOIN for the player, its payloads sent over its link (none without a client). */
    private static void ready(ServerPlayer p) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.connection, x -> ServerPlayNetworking.send(p, x), server);
    }

    /** Server thread: a second player without the mod (no client, no Hello), as on the dedicated run; what it is
     *  sent prints as [NAME] text. */
    static void guest(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerPlayer g = new Guest(profile(name));
        g.setPos(0.5, BlockStorage.FLOOR_Y + 1, 0.5);
        server.getPlayerList().placeNewPlayer(g);
        ready(g);
    }

    private static final class Guest extends ServerPlayer {
        Guest(GameProfile profile) {
            super(Start.server, Start.server.overworld(), profile, ClientInformation.createDefault());
        }

        @Override
        public void sendSystemMessage(Component message, boolean overlay) {
            System.out.println("[" + getGameProfile().name() + "] " + (overlay ? "[action bar] " : "") + message.getString());
        }
    }

    /** The Singleplayer (or Multiplayer) button's hook (render thread): join the integrated (or dedicated) server's world. */
    private static void enter() {
        if (mc.level != null) return;
        mc.gui.setScreen(null);
        if (!multiplayer) mc.setSingleplayerServer((IntegratedServer) server);
        ServerPlayer p = server.submit(() -> join(mc)).join();
        ClientPacketListener c = new ClientPacketListener(mc);
        c.handleLogin(server.overworld().blocks(), profile, p.gameMode.getGameModeForPlayer());
        mc.sync(p);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(c, ClientPlayNetworking::send, mc);
        server.submit(() -> ready(p)).join();
        LOG.info("Player joined the world");
        entered.complete(null);
    }

    /** Render thread: leave the world (both sides' DISCONNECT). */
    private static void leave() {
        ServerPlayer p = player;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
        server.submit(() -> {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.connection, server);
            Wire.disconnect(p);
            server.getPlayerList().remove(p);
        }).join();
        mc.level.close();
        mc.level = null;
        mc.player = null;
        mc.gameMode = null;
        player = null;
    }

    /** The client: vanilla's tick, preceded by its own part of the player's input (held attack) and by the
     *  local player following the server player; a moment on the title screen enters the world. */
    static final class Client extends Minecraft {
        private int titleTicks;

        Client(java.io.File dir, User user) {
            super(dir, 1920, 1080, user);
        }

        @Override
        public void tick() {
            if (Start.player != null && player != null) sync(Start.player);
            Input.clientTick(this);
            if ((!SELFTEST || multiplayer) && level == null && gui.screen() instanceof TitleScreen && ++titleTicks == 20)
                (multiplayer ? TitleScreen.multiplayer : TitleScreen.singleplayer).run();
            super.tick();
        }

        void sync(ServerPlayer p) {
            var lp = this.player;
            lp.snapTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
            lp.setShiftKeyDown(p.isShiftKeyDown());
            var hand = p.getMainHandItem();
            if (!net.minecraft.world.item.ItemStack.matches(hand, lp.getMainHandItem()))
                lp.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, hand.copy());
            gameMode.setLocalMode(p.gameMode.getGameModeForPlayer());
            lp.getActiveEffectsMap().clear();
            lp.getActiveEffectsMap().putAll(p.getActiveEffectsMap());
        }
    }
}
