package io.github.evmefen.vanillatimber.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;

/**
 * Client-side poof particles.
 */
final class PoofClouds {

    private PoofClouds() { }

    /**
     * One vanilla poof at a point, drifting slightly along the given
     * horizontal offset and upward.
     */
    static void puff(ClientLevel level, double x, double y, double z,
                     double xa, double za, float strength, boolean shake, RandomSource rng) {
        // Offsets are scaled by 0.05, so an offset of 1 gives a sideways velocity of 0.05, with a
        // fixed 0.04 upward.
        level.addParticle(ParticleTypes.POOF, x, y, z, xa * 0.05, 0.04, za * 0.05);
    }
}
