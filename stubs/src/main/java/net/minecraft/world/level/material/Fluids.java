// Stand-in for Minecraft's Fluids: the fluids the world knows.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Fluids {
    /**
     * Unlike vanilla, no FLOWING_WATER or FLOWING_LAVA exist here.
     */
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "empty", new Fluid(true));
    public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID, "water", new Fluid(false));
    public static final Fluid LAVA = Registry.register(BuiltInRegistries.FLUID, "lava", new Fluid(false));

    private Fluids() {}
}
