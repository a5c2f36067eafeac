// Stand-in for Minecraft's Player: profile, inventory (main hand = selected slot), hunger exhaustion and the
// mining rules (tool speed, correct tool, reach 4.5, adventure/spectator restriction).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Player extends LivingEntity {
    public static final double BLOCK_INTERACTION_RANGE = 4.5;
    private final Inventory inventory = new Inventory();
    private final GameProfile gameProfile;
    private float exhaustion;

    protected Player(Level level, GameProfile profile) {
        super(playerType(), level);
        this.gameProfile = profile;
        this.uuid = profile.id();
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends LivingEntity> playerType() {
        return (EntityType<? extends LivingEntity>) (EntityType<?>) EntityTypes.PLAYER;
    }

    public Inventory getInventory() { return inventory; }
    public GameProfile getGameProfile() { return gameProfile; }
    public void causeFoodExhaustion(float amount) { exhaustion += amount; }

    @Override
    public float getEyeHeight() { return 1.62F; }

    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }

    @Override
    public String getScoreboardName() { return gameProfile.name(); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setSelectedItem(stack);
        else super.setItemSlot(slot, stack);
    }

    public abstract boolean isCreative();

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    /** The held tool's speed on the block (1 without a matching tool), times 1 + 0.2 per level of Haste. */
    public float getDestroySpeed(BlockState state) {
        var haste = getActiveEffectsMap().get(net.minecraft.world.effect.MobEffects.HASTE);
        // Only Haste scales the speed here; vanilla also applies mining fatigue, efficiency, and
        // slowdowns underwater and off the ground.
        return getMainHandItem().getDestroySpeed(state) * (haste == null ? 1.0F : 1.0F + 0.2F * (haste.amplifier() + 1));
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /** Adventure and spectator players may not break blocks. */
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType mode) {
        // Every adventure player is restricted here, and level and pos are ignored; vanilla lets
        // one break a block that the held item's can-break rule allows.
        return mode == GameType.SPECTATOR || mode == GameType.ADVENTURE;
    }

    public double blockInteractionRange() {
        // Fixed here; vanilla reads this from the player's block interaction range attribute.
        return BLOCK_INTERACTION_RANGE;
    }

    public boolean isWithinBlockInteractionRange(BlockPos pos, double extra) {
        double r = blockInteractionRange() + extra;
        return new AABB(pos).distanceToSqr(getEyePosition()) < r * r;
    }
}
