// Stand-in for Minecraft's Item: stack size, durability, and a tool rule (mining speed on a block tag).
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();
    private final int maxStackSize, maxDamage;
    private final TagKey<Block> mineable;
    private final float toolSpeed;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        mineable = properties.mineable;
        toolSpeed = properties.toolSpeed;
    }

    /** The block's item, AIR when it has none. */
    public static Item byBlock(Block block) {
        Items.AIR.getClass(); // the items exist once Items is initialised
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return mineable != null && state.is(mineable) ? toolSpeed : 1.0F;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Any tool of the tag counts as correct here; vanilla also denies blocks its tool material
        // is too weak for, such as higher-tier ores.
        return mineable != null && state.is(mineable);
    }

    /** After breaking a block: a tool takes 1 damage unless the block breaks instantly. */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (mineable != null && !level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F)
            stack.hurtAndBreak(1, miner, EquipmentSlot.MAINHAND);
        return mineable != null;
    }

    public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity user) {
        return true;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64, maxDamage;
        TagKey<Block> mineable;
        float toolSpeed = 1.0F;

        public Properties durability(int d) { maxDamage = d; maxStackSize = 1; return this; }

        /** Mines {@code blocks} at {@code speed}. */
        public Properties tool(TagKey<Block> blocks, float speed) { mineable = blocks; toolSpeed = speed; return this; }

        public Properties axe(ToolMaterial m, float attackDamage, float attackSpeed) {
            // attackDamage and attackSpeed are ignored here; vanilla's axe properties turn them
            // into attribute modifiers.
            return durability(m.durability()).tool(BlockTags.MINEABLE_WITH_AXE, m.speed());
        }
    }
}
