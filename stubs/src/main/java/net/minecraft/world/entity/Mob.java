// Stand-in for Minecraft's Mob: a living entity without AI that moves by its motion (gravity 0.08, drag 0.98).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        move(0.08, 0.98);
    }
}
