// Stand-in for Minecraft's Particle: a point in the client level that lives for a while (no motion); it is
// drawn with the packed light at its position.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;

public class Particle {
    protected final ClientLevel level;
    protected double x, y, z;
    protected int age, lifetime = 20;
    private boolean removed;

    public Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void tick() {
        if (age++ >= lifetime) remove();
    }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }

    protected int getLightCoords(float partialTick) {
        return LightCoordsUtil.getLightCoords(level, BlockPos.containing(x, y, z));
    }
}
