// Stand-in for Minecraft's DamageSources: the damage sources the stand-ins hand out.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public final class DamageSources {
    private static final DamageSource GENERIC = new DamageSource("generic", null, null);

    public DamageSource generic() {
        return GENERIC;
    }

    public DamageSource fallingBlock(Entity entity) {
        return new DamageSource("fallingBlock", entity, entity);
    }
}
