// Stand-in for Minecraft's Fluid: water or lava (or none), with its source state.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState source;

    public Fluid(boolean empty) {
        source = new FluidState(this, !empty, empty ? 0 : 8);
    }

    public FluidState defaultFluidState() {
        return source;
    }
}
