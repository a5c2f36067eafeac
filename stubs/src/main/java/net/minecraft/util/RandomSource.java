// Stand-in for Minecraft's RandomSource: java.util.Random behind vanilla's interface.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers only these methods, unlike Minecraft's RandomSource, which adds fork, forkPositional and
 * range helpers.
 */
public interface RandomSource {
    static RandomSource create() {
        return new Wrapped(new Random());
    }

    static RandomSource create(long seed) {
        return new Wrapped(new Random(seed));
    }

    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    record Wrapped(Random random) implements RandomSource {
        public void setSeed(long seed) { random.setSeed(seed); }
        public int nextInt() { return random.nextInt(); }
        public int nextInt(int bound) { return random.nextInt(bound); }
        public long nextLong() { return random.nextLong(); }
        public boolean nextBoolean() { return random.nextBoolean(); }
        public float nextFloat() { return random.nextFloat(); }
        public double nextDouble() { return random.nextDouble(); }
        public double nextGaussian() { return random.nextGaussian(); }
    }
}
