// Stand-in for Minecraft's ServerLevel: blocks in a map (BlockStorage: a superflat floor, no chunks), entities
// in a list, scheduled and random block ticks, saved data kept in the level's data folder. Particles, sounds and
// level events are not shown to anyone: they are counted and the last 256 kept in {@link #effects} (printed too
// with -Dhost.effects=true).
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockStorage;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Holds entities and players in copy-on-write lists, which tolerate being changed while they are
 * iterated; it registers each added entity with the chunk map and fires Fabric's load and unload
 * events. Each tick advances time, then runs due scheduled ticks, then random ticks, then entity
 * ticks, then chunk map re-pairing.
 */
public class ServerLevel extends Level {
    private static final boolean PRINT_EFFECTS = Boolean.getBoolean("host.effects");
    private final MinecraftServer server;
    private final Path dir;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private final DamageSources damageSources = new DamageSources();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final PriorityQueue<ScheduledTick> ticks = new PriorityQueue<>();
    private long tickOrder;
    /** The last particles, sounds and level events, newest last. */
    public final Deque<String> effects = new ArrayDeque<>();
    public int particleCount, soundCount, levelEventCount;

    private record ScheduledTick(long time, long order, BlockPos pos, Block block) implements Comparable<ScheduledTick> {
        public int compareTo(ScheduledTick o) {
            return time != o.time ? Long.compare(time, o.time) : Long.compare(order, o.order);
        }
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dir, BlockStorage blocks) {
        super(blocks, dimension, false);
        this.server = server;
        this.dir = dir;
        this.dataStorage = new DimensionDataStorage(dir.resolve("data"));
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer getServer() { return server; }
    public Path getLevelDir() { return dir; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DamageSources damageSources() { return damageSources; }
    public GameRules getGameRules() { return server.getGameRules(); }

    /**
     * Builds a new LevelChunk on every call, whereas Minecraft returns the chunk already loaded at
     * that position.
     */
    public LevelChunk getChunk(BlockPos pos) {
        return new LevelChunk(this, ChunkPos.containing(pos));
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public @Nullable Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public @Nullable Entity getEntity(UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id)) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    /** Adds the entity to the level; Fabric's ENTITY_LOAD follows. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        if (entity instanceof ServerPlayer p) players.add(p);
        chunkSource.chunkMap.addEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** Called by Entity.remove: the entity leaves the level; Fabric's ENTITY_UNLOAD follows. */
    public void entityRemoved(Entity entity) {
        if (entities.remove(entity)) {
            players.remove(entity);
            chunkSource.chunkMap.removeEntity(entity);
            ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        }
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        ticks.add(new ScheduledTick(gameTime + delay, tickOrder++, pos.immutable(), block));
    }

    /** One level tick: time, due scheduled block ticks, random block ticks (random_tick_speed per 4096 blocks), entities. */
    public void tick() {
        gameTime++;
        while (!ticks.isEmpty() && ticks.peek().time() <= gameTime) {
            ScheduledTick t = ticks.poll();
            BlockState s = getBlockState(t.pos());
            if (s.is(t.block())) s.tick(this, t.pos(), random);
        }
        int speed = getGameRules().get(GameRules.RANDOM_TICK_SPEED);
        if (speed > 0) for (long p : List.copyOf(blocks.randomTicking()))
            if (random.nextInt(4096) < speed) {
                BlockPos pos = BlockPos.of(p);
                BlockState s = getBlockState(pos);
                if (s.isRandomlyTicking()) s.randomTick(this, pos, random);
            }
        for (Entity e : entities) if (!e.isRemoved()) e.tick();
        chunkSource.chunkMap.tick();
    }

    private void effect(String what) {
        if (PRINT_EFFECTS) System.out.println("[effect] " + what);
        synchronized (effects) {
            effects.addLast(what);
            while (effects.size() > 256) effects.removeFirst();
        }
    }

    @Override
    public void levelEvent(@Nullable Entity except, int type, BlockPos pos, int data) {
        levelEventCount++;
        effect("event " + type + " at " + pos.toShortString() + " data " + data);
    }

    /**
     * Only records the event, without counting it, whereas Minecraft queues it and later calls the
     * block state's event handler.
     */
    public void blockEvent(BlockPos pos, Block block, int type, int data) {
        effect("block event " + block + " " + type + " " + data + " at " + pos.toShortString());
    }

    @Override
    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundCount++;
        effect(String.format(java.util.Locale.ROOT, "sound %s %s %.2f %.2f at %.2f %.2f %.2f", sound.location(), source.getName(), volume, pitch, x, y, z));
    }

    /**
     * Returns the number of players in the level with no distance check, whereas Minecraft returns
     * how many players within range were sent the particles.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particleCount += count;
        effect(String.format(java.util.Locale.ROOT, "particle %s x%d at %.2f %.2f %.2f", particle, count, x, y, z));
        return players.size();
    }

    /**
     * Always returns true, whereas Minecraft returns false when the player is in another level or
     * out of range.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer to, T particle, boolean overrideLimiter, boolean alwaysShow,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particleCount += count;
        effect(String.format(java.util.Locale.ROOT, "particle %s x%d at %.2f %.2f %.2f for %s", particle, count, x, y, z, to.getScoreboardName()));
        return true;
    }

    /** Writes the level's saved data and blocks. */
    public void save() {
        dataStorage.save();
        LevelBlocksFile.save(this, dir.resolve("blocks.dat"));
    }

    /** Reads the blocks saved by {@link #save}. */
    public void load() {
        LevelBlocksFile.load(this, dir.resolve("blocks.dat"));
    }
}
