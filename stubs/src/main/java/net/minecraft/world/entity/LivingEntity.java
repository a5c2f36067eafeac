// Stand-in for Minecraft's LivingEntity: health, equipment, hurt and knockback as vanilla computes them.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new java.util.HashMap<>();
    private float health;
    private @Nullable DamageSource lastDamageSource;
    protected double knockbackResistance;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    public float getMaxHealth() { return 20.0F; }
    public void setHealth(float h) { health = Math.clamp(h, 0.0F, getMaxHealth()); }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.effect(), effect);
        return true;
    }

    /** The effects with their instances (the client's player mirrors the server's through it). */
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return effects;
    }

    @Override
    public void tick() {
        super.tick();
        effects.replaceAll((k, e) -> e.duration() > 0 ? new MobEffectInstance(k, e.duration() - 1, e.amplifier()) : e);
        effects.values().removeIf(e -> e.duration() == 0);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** Takes damage; at zero health the entity dies and is removed. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive() || amount <= 0) return false;
        lastDamageSource = source;
        setHealth(health - amount);
        if (health <= 0.0F) die(source);
        return true;
    }

    protected void die(DamageSource source) {
        remove(RemovalReason.KILLED);
    }

    /** Vanilla's knockback: half the old motion plus {@code strength} away from (x, z), and a hop when on the ground. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - knockbackResistance;
        if (strength <= 0.0) return;
        Vec3 v = getDeltaMovement();
        Vec3 d = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - d.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - d.z);
    }

    /** Knockback with the source and damage that caused it (both only carried along here). */
    public void knockback(double strength, double x, double z, DamageSource source, float damage) {
        knockback(strength, x, z);
    }

    /** A worn-out item broke in a slot: the break sound. */
    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {
        if (level instanceof ServerLevel sl)
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.8F, 0.8F);
    }
}
