// Stand-in for Minecraft's ItemStack: an item, a count, damage, and components. The codec writes
// {id, count, components: {"minecraft:damage": n}} as vanilla does (other components are not kept).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private record Parts(int damage) {}

    private static final Codec<Parts> PARTS = RecordCodecBuilder.create(i -> i
            .group(Codec.INT.optionalFieldOf("minecraft:damage", 0).forGetter(Parts::damage))
            .apply(i, Parts::new));

    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i
            .group(BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
                    Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
                    PARTS.optionalFieldOf("components", new Parts(0)).forGetter(s -> new Parts(s.damage)))
            .apply(i, (item, count, parts) -> {
                ItemStack s = new ItemStack(item, count);
                s.damage = parts.damage();
                return s;
            }));

    private final Item item;
    private int count, damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int n) { count = n; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    /**
     * Reads the item's default here, so a stack's own max-stack-size component is never consulted;
     * vanilla reads that component from the stack.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamageableItem(); }

    public ItemStack split(int n) {
        int k = Math.min(n, count);
        ItemStack s = copyWithCount(k);
        shrink(k);
        return s;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, n);
        s.damage = damage;
        s.components.putAll(components);
        return s;
    }

    public boolean is(Item i) { return getItem() == i; }
    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.isIn(tag, getItem()); }

    public int getMaxDamage() { return getItem().getMaxDamage(); }
    /**
     * Any positive item max damage counts here; vanilla also needs the stack to have a damage
     * component and no unbreakable component.
     */
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    /**
     * Damage lives in its own field, not in the component map, so get, has and set never see it;
     * vanilla keeps it as the damage component.
     */
    public int getDamageValue() { return damage; }
    public void setDamageValue(int d) { damage = Math.clamp(d, 0, Math.max(0, getMaxDamage())); }

    /** Damages the item; a stack that runs out of durability shrinks and tells the holder it broke. */
    public void hurtAndBreak(int amount, @Nullable LivingEntity holder, EquipmentSlot slot) {
        if (!isDamageableItem() || holder instanceof Player p && p.hasInfiniteMaterials()) return;
        if (holder != null && holder.level() instanceof ServerLevel sl) amount = EnchantmentHelper.processDurabilityChange(sl, this, amount);
        // A negative amount changes nothing here; vanilla applies it and lowers the damage.
        if (amount <= 0) return;
        int d = damage + amount;
        if (d >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            damage = 0;
            if (holder != null) holder.onEquippedItemBroken(broken, slot);
        } else {
            damage = d;
        }
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        getItem().mineBlock(this, level, state, pos, player);
    }

    public boolean canDestroyBlock(BlockState state, Level level, BlockPos pos, Player player) {
        return getItem().canDestroyBlock(this, state, level, pos, player);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, @Nullable T value) {
        if (value == null) components.remove(type);
        else components.put(type, value);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.damage == b.damage && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (damage > 0 ? " (damage " + damage + "/" + getMaxDamage() + ")" : "");
    }
}
