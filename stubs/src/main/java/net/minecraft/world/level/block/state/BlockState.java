// Stand-in for Minecraft's BlockState: a block with property values (canonical instances, compare with ==).
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isIn(tag, owner); }
    public boolean is(Holder<Block> holder) { return holder.value() == owner; }
    public boolean isAir() { return owner.properties().isAir; }
    public FluidState getFluidState() { return owner.getFluidState(this); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    public boolean canBeReplaced() { return owner.canBeReplaced(this); }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) { return owner.getDestroyProgress(this, player, level, pos); }
    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresCorrectToolForDrops; }
    public SoundType getSoundType() { return owner.getSoundType(this); }
    public int getLightEmission() { return owner.properties().lightEmission.applyAsInt(this); }
    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }
    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }
    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }

    public BlockState updateShape(LevelReader level, BlockPos pos, Direction dir, BlockPos neighborPos, BlockState neighbor) {
        return owner.updateShape(this, level, pos, dir, neighborPos, neighbor);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return owner.getShape(this, level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(this, level, pos, CollisionContext.empty()); }
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos).isFullBlock(); }
    /** A full face to attach to: here any full collision cube. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return isCollisionShapeFullBlock(level, pos); }
    /** An opaque full cube (blocks light and hides neighbours' faces). */
    public boolean isSolidRender() { return owner.properties().canOcclude && !isAir() && getShape(null, BlockPos.ZERO).isFullBlock(); }
    /** Sky light taken passing through, as BlockStorage's plain sky light counts it: all, 1 (leaves, fluids) or 0. */
    public int getLightDampening() { return isSolidRender() ? 15 : owner instanceof net.minecraft.world.level.block.LeavesBlock || !getFluidState().isEmpty() ? 1 : 0; }
    public long getSeed(BlockPos pos) { return net.minecraft.util.Mth.getSeed(pos); }
    public boolean canOcclude() { return owner.properties().canOcclude; }
    /**
     * Counts any non-air block with collision, unlike vanilla, which uses the block's legacy solid
     * flag and always returns false for cobwebs and bamboo saplings.
     */
    public boolean blocksMotion() { return !isAir() && owner.properties().hasCollision; }
}
