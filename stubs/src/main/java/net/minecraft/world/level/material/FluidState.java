// Stand-in for Minecraft's FluidState: a fluid, whether it is a source, and its amount (8 = full).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    private final boolean source;
    private final int amount;

    FluidState(Fluid fluid, boolean source, int amount) {
        this.fluid = fluid;
        this.source = source;
        this.amount = amount;
    }

    public Fluid getType() { return fluid; }
    public boolean isSource() { return source; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean is(Fluid f) { return fluid == f; }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.isIn(tag, fluid);
    }

    /** The block a level shows for this fluid alone. */
    public BlockState createLegacyBlock() {
        // Always gives the block's default state, whatever the amount or source flag. Vanilla's
        // flowing fluids set the liquid block's level from the fluid's amount.
        return fluid == Fluids.WATER ? Blocks.WATER.defaultBlockState()
                : fluid == Fluids.LAVA ? Blocks.LAVA.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public String toString() {
        return BuiltInRegistries.FLUID.getKey(fluid) + (source ? "" : "[amount=" + amount + "]");
    }
}
