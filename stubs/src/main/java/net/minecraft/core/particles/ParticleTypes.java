// Stand-in for Minecraft's ParticleTypes: the particles the mods send.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
    /**
     * Only these ten particle types are registered, far fewer than Minecraft registers.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>(false));
    public static final ParticleType<BlockParticleOption> FALLING_DUST = register("falling_dust", new ParticleType<>(false));
    public static final ParticleType<ColorParticleOption> TINTED_LEAVES = register("tinted_leaves", new ParticleType<>(false));
    public static final SimpleParticleType CHERRY_LEAVES = simple("cherry_leaves");
    public static final SimpleParticleType PALE_OAK_LEAVES = simple("pale_oak_leaves");
    public static final SimpleParticleType SMALL_GUST = simple("small_gust");
    public static final SimpleParticleType DUST_PLUME = simple("dust_plume");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType CRIT = simple("crit");

    private ParticleTypes() {}

    private static SimpleParticleType simple(String id) {
        return register(id, new SimpleParticleType(false));
    }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, type);
    }
}
