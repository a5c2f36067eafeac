// Stand-in for Minecraft's MobEffects: the effects the mods name.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> HASTE = Holder.direct(new MobEffect());

    private MobEffects() {}
}
