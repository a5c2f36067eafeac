// Stand-in for Minecraft's DeltaTracker: how far the game is between two ticks.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** Counts ticks from wall-clock time at a fixed rate. */
    final class Timer implements DeltaTracker {
        private final float msPerTick;
        private long lastMs;
        private float partialTick;

        public Timer(float ticksPerSecond, long nowMs) {
            msPerTick = 1000f / ticksPerSecond;
            lastMs = nowMs;
        }

        /** Moves to the given time; returns the whole ticks that passed. */
        public int advanceTime(long nowMs) {
            partialTick += (nowMs - lastMs) / msPerTick;
            lastMs = nowMs;
            int ticks = (int) partialTick;
            partialTick -= ticks;
            return ticks;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
    }
}
