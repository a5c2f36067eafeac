// Stand-in for Minecraft's Bootstrap: fills the built-in registries once, before the first lookup.
// Call it early on one thread (the start does); registry lookups call it too.
package net.minecraft.server;

public final class Bootstrap {
    private static boolean running;
    private static volatile boolean done;

    private Bootstrap() {}

    public static void bootStrap() {
        if (done) return;
        synchronized (Bootstrap.class) {
            if (done || running) return;
            running = true;
            net.minecraft.world.level.material.Fluids.EMPTY.getClass();
            net.minecraft.world.level.block.Blocks.AIR.getClass();
            net.minecraft.world.item.Items.AIR.getClass();
            net.minecraft.world.entity.EntityTypes.ITEM.getClass();
            net.minecraft.sounds.SoundEvents.WOOD_BREAK.getClass();
            net.minecraft.core.particles.ParticleTypes.BLOCK.getClass();
            net.minecraft.core.component.DataComponents.CUSTOM_DATA.getClass();
            done = true;
        }
    }
}
