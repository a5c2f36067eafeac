// Stand-in for Minecraft's MinecraftServer: one overworld in a world folder, the players, commands, scoreboard,
// command storage and data packs, and an executor bound to the server thread. The start drives it:
// start() on the server thread (or runServer(), which also ticks at 20 per second until halted), tickServer()
// once per tick, stop() at the end. Saves every 6000 ticks and on stop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.BlockStorage;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.CommandStorage;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements Executor, CommandSource {
    private static final Logger LOG = LoggerFactory.getLogger("MinecraftServer");
    public static final int AUTOSAVE_INTERVAL = 6000;

    private final Path worldDir;
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    /**
     * Game rules start from their defaults on every start; nothing here reads them from the world
     * or saves them with it, as vanilla does in the level data.
     */
    private final GameRules gameRules = new GameRules();
    private final ServerFunctionManager functions = new ServerFunctionManager(this);
    private final Services services;
    private final PackRepository packRepository;
    private CommandStorage commandStorage;
    private Commands commands;
    private MultiPackResourceManager resources;
    private volatile Thread serverThread;
    private volatile boolean running;
    private int tickCount;

    public MinecraftServer(Path worldDir, boolean dedicated) {
        this.worldDir = worldDir;
        this.dedicated = dedicated;
        this.packRepository = new PackRepository(worldDir.resolve("datapacks"));
        this.services = new Services(new UserNameToIdResolver(worldDir.resolveSibling("usercache.json")));
    }

    /** Loads the world and the data on the calling thread (from now on the server thread) and fires the start events. */
    public void start() {
        serverThread = Thread.currentThread();
        running = true;
        Bootstrap.bootStrap();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, worldDir, new BlockStorage());
        levels.put(Level.OVERWORLD, overworld);
        overworld.load();
        commandStorage = new CommandStorage(overworld.getDataStorage());
        scoreboard.load(overworld.getDataStorage());
        commands = new Commands(dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED, CommandBuildContext.EMPTY);
        if (!loadData()) LOG.error("Data packs failed to load");
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** start(), then 20 ticks a second (with the queued tasks in between) until halted, then stop(). */
    public void runServer() {
        start();
        try {
            long next = System.nanoTime();
            while (running) {
                tickServer();
                next += 50_000_000L;
                while (running && System.nanoTime() < next) {
                    Runnable r = tasks.poll();
                    if (r != null) r.run();
                    else Thread.sleep(1);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            stop();
        }
    }

    /** One server tick: queued tasks, then each level (with Fabric's level tick events), then END_SERVER_TICK. */
    public void tickServer() {
        tickCount++;
        runAllTasks();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : getAllLevels()) {
            ServerTickEvents.START_LEVEL_TICK.invoker().onStartTick(level);
            level.tick();
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        if (tickCount % AUTOSAVE_INTERVAL == 0) saveEverything();
    }

    /** Fires SERVER_STOPPING, saves, drops the players and fires SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        saveEverything();
        for (var p : new ArrayList<>(playerList.getPlayers())) playerList.remove(p);
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** Asks the server loop to end (runServer then stops the server). */
    public void halt(boolean waitForShutdown) {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void saveEverything() {
        for (ServerLevel level : getAllLevels()) level.save();
    }

    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs now on the server thread, else queues for it. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        return submit(() -> {
            task.run();
            return null;
        });
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        if (isSameThread()) return CompletableFuture.completedFuture(task.get());
        CompletableFuture<V> f = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                f.complete(task.get());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        return f;
    }

    /** Re-reads the data packs (tags, functions, reload listeners) with the given packs selected. */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        // The whole reload runs as one task on the server thread, where vanilla prepares the new
        // resources on background threads before applying them.
        return submit(() -> {
            packRepository.setSelected(selectedIds);
            ServerLifecycleEvents.START_DATA_PACK_RELOAD.invoker().startDataPackReload(this, resources);
            boolean ok = loadData();
            ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, resources, ok);
        });
    }

    private boolean loadData() {
        packRepository.reload();
        List<PackResources> packs = new ArrayList<>();
        for (Pack p : packRepository.getSelectedPacks()) packs.add(p.open());
        resources = new MultiPackResourceManager(PackType.SERVER_DATA, packs);
        TagLoader.resources = resources;
        BuiltInRegistries.resetTags();
        try {
            functions.reload(resources);
            for (PreparableReloadListener l : ResourceLoader.get(PackType.SERVER_DATA).listeners().values()) l.reload(resources);
            return true;
        } catch (Exception e) {
            LOG.error("Failed to load data packs", e);
            return false;
        }
    }

    public int getTickCount() { return tickCount; }
    public Path getWorldPath() { return worldDir; }
    public boolean isDedicatedServer() { return dedicated; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ServerScoreboard getScoreboard() { return scoreboard; }
    public CommandStorage getCommandStorage() { return commandStorage; }
    public ServerFunctionManager getFunctions() { return functions; }
    public PackRepository getPackRepository() { return packRepository; }
    public MultiPackResourceManager getResourceManager() { return resources; }
    public GameRules getGameRules() { return gameRules; }
    /**
     * Always the fixed built-in registries, not registries loaded from the world or its data packs
     * as in vanilla.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }
    public Services services() { return services; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }

    /** The op level of a player (0 when not an operator). */
    public int getProfilePermissions(NameAndId who) {
        return playerList.opLevel(who);
    }

    /** The console's command source, at the world spawn (0, floor + 1, 0) with every permission. */
    public CommandSourceStack createCommandSourceStack() {
        // The position is a fixed block rather than the overworld's saved spawn that vanilla
        // reads.
        return new CommandSourceStack(this, Vec3.atBottomCenterOf(new BlockPos(0, BlockStorage.FLOOR_Y + 1, 0)), Vec2.ZERO,
                overworld(), LevelBasedPermissionSet.OWNER, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Writes to standard output, where vanilla sends console messages to its logger.
        System.out.println("[server] " + message.getString());
    }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }
}
