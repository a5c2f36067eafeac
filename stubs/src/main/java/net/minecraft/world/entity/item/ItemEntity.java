// Stand-in for Minecraft's ItemEntity: a dropped stack that falls (gravity 0.04, drag 0.98), is picked up by
// a player touching it once its pickup delay is over, and despawns after 6000 ticks.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay, age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNoPickUpDelay() { pickupDelay = 0; }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        // Dropped stacks never merge with nearby ones here, unlike vanilla's item entity.
        move(0.04, 0.98);
        // Counts down any delay here; vanilla never counts down a delay of 32767, which keeps an
        // item from pickup for good.
        if (pickupDelay > 0) pickupDelay--;
        if (++age >= 6000) {
            discard();
            return;
        }
        if (pickupDelay == 0 && level instanceof ServerLevel sl)
            for (Player p : sl.players())
                if (p.isAlive() && !p.isSpectator() && p.getBoundingBox().inflate(1.0, 0.5, 1.0).intersects(getBoundingBox())) {
                    p.getInventory().add(item);
                    if (item.isEmpty()) {
                        discard();
                        return;
                    }
                }
    }
}
