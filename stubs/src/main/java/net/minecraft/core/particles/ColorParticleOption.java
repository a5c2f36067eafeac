// Stand-in for Minecraft's ColorParticleOption: a particle tinted by an ARGB colour.
package net.minecraft.core.particles;

public record ColorParticleOption(ParticleType<ColorParticleOption> type, int color) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) {
        return new ColorParticleOption(type, argb);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float r, float g, float b) {
        // Rounds each channel, where vanilla floors it: 0.5 gives 128 here but 127 in vanilla.
        return new ColorParticleOption(type, 0xFF000000 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255));
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }

    public float getRed() { return (color >> 16 & 0xFF) / 255.0F; }
    public float getGreen() { return (color >> 8 & 0xFF) / 255.0F; }
    public float getBlue() { return (color & 0xFF) / 255.0F; }

    @Override
    public String toString() {
        return type + String.format(" #%08X", color);
    }
}
