// Stand-in for Minecraft's ParticleEngine: the client's particles, ticked and drawn each frame; a draw only
// reads each particle's light, and the last frame's lights are kept in order.
package net.minecraft.client.particle;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private ClientLevel level;
    /** The packed light of each particle drawn in the last frame. */
    public final IntArrayList drawnLights = new IntArrayList();

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public void add(Particle particle) { particles.add(particle); }

    public Particle createParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        Particle p = new Particle(level, x, y, z);
        add(p);
        return p;
    }

    /** A mining particle just outside the struck face of the block. */
    public void crack(BlockPos pos, Direction side) {
        if (level == null || level.getBlockState(pos).isAir()) return;
        int[] block = {pos.getX(), pos.getY(), pos.getZ()};
        double[] at = new double[3];
        for (int i = 0; i < 3; i++) at[i] = block[i] + 0.1 + random.nextDouble() * 0.8;
        int axis = side.getAxis().ordinal();
        at[axis] = block[axis] + (side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.1 : -0.1);
        add(new Particle(level, at[0], at[1], at[2]));
    }

    public void tick() {
        for (Particle p : particles) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    public void extract(float partialTick) {
        drawnLights.clear();
        for (Particle p : particles) drawnLights.add(p.getLightCoords(partialTick));
    }
}
