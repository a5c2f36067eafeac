// Stand-in for Minecraft's Level: reads and writes blocks through a BlockStorage (the superflat floor plus the
// changed blocks; see there), with vanilla's update flags: a change updates the six neighbours' shapes unless
// UPDATE_KNOWN_SHAPE (16) is set, and a neighbour that can no longer stand pops off with its drops unless
// UPDATE_SUPPRESS_DROPS (32) is set. Build height -64..319.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelReader, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    protected final BlockStorage blocks;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final RandomSource random = RandomSource.create();
    protected long gameTime;

    protected Level(BlockStorage blocks, ResourceKey<Level> dimension, boolean clientSide) {
        this.blocks = blocks;
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public BlockStorage blocks() { return blocks; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }

    @Override
    public boolean isClientSide() { return clientSide; }

    @Override
    public int getMinY() { return BlockStorage.MIN_Y; }

    @Override
    public int getHeight() { return BlockStorage.MAX_Y - BlockStorage.MIN_Y + 1; }

    public abstract @Nullable MinecraftServer getServer();

    public abstract List<? extends Player> players();

    public abstract boolean addFreshEntity(Entity entity);

    public abstract void levelEvent(@Nullable Entity except, int type, BlockPos pos, int data);

    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    public abstract void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? Blocks.VOID_AIR.defaultBlockState() : blocks.get(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return null; // no stand-in block has a block entity
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? blocks.sky(pos) : blocks.block(pos);
    }

    /**
     * True for any in-height position; vanilla also needs the chunk there to be loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    /** No spawn protection and no world border here. */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = blocks.set(pos, state);
        if (old == state) return false;
        // Only shape updates run; with UPDATE_NEIGHBORS (1) vanilla also sends neighbour-changed
        // updates to the six adjacent blocks, which never happens here.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int next = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                BlockState ns = getBlockState(n);
                BlockState updated = ns.updateShape(this, n, d.getOpposite(), pos, state);
                if (updated != ns) {
                    if (updated.isAir() && !ns.isAir() && !clientSide) destroyBlock(n, (next & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
                    else setBlock(n, updated, next, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Replaces the block with the fluid it held (air or water). */
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        return destroyBlock(pos, drop, breaker, 512);
    }

    /** Breaks the block: break particles, its drops (no tool) when asked, then its fluid (or air) in its place. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(null, 2001, pos, Block.getId(state));
        if (drop) Block.dropResources(state, this, pos, null, breaker, ItemStack.EMPTY);
        // Vanilla also emits a block-destroy game event when the change succeeds; this stub does
        // not.
        return setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Shows a crack stage (0-9; outside that range removes it) for a breaker id. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        // Recorded in the block storage; vanilla's server level instead sends the crack stage to
        // nearby players.
        if (progress < 0 || progress >= 10) blocks.destroyProgress().remove(breakerId);
        else blocks.destroyProgress().put(breakerId, new long[] {pos.asLong(), progress});
    }

    /**
     * Does nothing; vanilla closes the level's chunk source.
     */
    @Override
    public void close() {}
}
