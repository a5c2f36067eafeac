// Stand-in for Minecraft's ClientLevel: the client's view of the world. It reads the server level's block
// storage (one process) with the client's break predictions laid over it until the server acknowledges them.
// Changes the server makes reach it through the storage's listener and are handled on the client tick: the
// light is checked again and the section re-rendered. Sky light comes from its own LevelLightEngine.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.LongConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockStorage;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private record Prediction(int sequence, BlockState state) {}

    private final LevelRenderer levelRenderer;
    private final ClientChunkCache chunkSource;
    private final LevelLightEngine lightEngine;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Long2ObjectOpenHashMap<Prediction> predictions = new Long2ObjectOpenHashMap<>();
    private final Queue<Long> serverChanges = new ConcurrentLinkedQueue<>();
    private final LongConsumer listener = serverChanges::add;
    private int sequence;
    /** What the client was asked to show so far: particles, level events, sounds. */
    public int particleCount, levelEventCount, soundCount;

    public ClientLevel(BlockStorage blocks, ResourceKey<Level> dimension, LevelRenderer levelRenderer) {
        super(blocks, dimension, true);
        this.levelRenderer = levelRenderer;
        this.lightEngine = new LevelLightEngine(blocks);
        this.chunkSource = new ClientChunkCache(this);
        blocks.listen(listener);
    }

    public ClientChunkCache getChunkSource() { return chunkSource; }
    @Override public LevelLightEngine getLightEngine() { return lightEngine; }
    @Override public CardinalLighting cardinalLighting() { return CardinalLighting.DEFAULT; }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        return resolver.getColor(Biome.PLAINS, pos.getX(), pos.getZ());
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return lightEngine.getLayerListener(layer).getLightValue(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        Prediction p = predictions.isEmpty() ? null : predictions.get(pos.asLong());
        return p != null ? p.state : super.getBlockState(pos);
    }

    /** The client never writes the shared storage: a change made here is a prediction shown until acknowledged. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos) || getBlockState(pos) == state) return false;
        predictions.put(pos.asLong(), new Prediction(sequence, state));
        levelRenderer.blockChanged(pos);
        return true;
    }

    /** Opens a new prediction sequence; the blocks set from now on belong to it. */
    public int startPrediction() { return ++sequence; }

    /** The server has handled everything up to this sequence: those predictions give way to the real blocks. */
    public void handleBlockChangedAck(int upTo) {
        var it = predictions.long2ObjectEntrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (e.getValue().sequence <= upTo) {
                long k = e.getLongKey();
                it.remove();
                levelRenderer.blockChanged(BlockPos.of(k));
            }
        }
    }

    /** Handles the server's block changes, then publishes the light. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (Long p; (p = serverChanges.poll()) != null; ) {
            BlockPos pos = BlockPos.of(p);
            lightEngine.checkBlock(pos);
            levelRenderer.blockChanged(pos);
        }
        pollLightUpdates();
    }

    public void pollLightUpdates() { lightEngine.runLightUpdates(); }

    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        levelRenderer.blockChanged(pos);
    }

    public void setSectionDirtyWithNeighbors(int x, int y, int z) {
        levelRenderer.setSectionDirtyWithNeighbors(x, y, z);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particleCount++;
        net.minecraft.client.Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    public void addEntity(Entity entity) { entities.add(entity); }

    public Iterable<Entity> entitiesForRendering() { return entities; }

    @Override
    public List<? extends Player> players() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    @Override public @Nullable MinecraftServer getServer() { return null; }
    @Override public boolean addFreshEntity(Entity entity) { return false; }
    @Override public void levelEvent(@Nullable Entity except, int type, BlockPos pos, int data) { levelEventCount++; }

    @Override
    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundCount++;
    }

    @Override
    public void close() { blocks.unlisten(listener); }
}
