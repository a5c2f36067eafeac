package io.github.evmefen.vanillatimber.client;

import net.minecraft.core.Direction;

/**
 * Face shading for arbitrary normals.
 */
final class Shading {

    private Shading() { }

    /**
     * The shading factor for a normal: the per-face factors (indexed by
     * {@link Direction} ordinal) blended by the squared components of the
     * normalized vector.
     */
    static float factor(float x, float y, float z, float[] byFace) {
        // After normalizing, the squared components sum to 1, so the result is a weighted average
        // of three faces. For example, (1, 1, 0) gives half EAST plus half UP.
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length < 1.0e-6f) {
            return 1f; // degenerate normal
        }
        x /= length;
        y /= length;
        z /= length;
        // A zero component picks the positive face, but its weight is 0, so the choice has no
        // effect.
        return x * x * byFace[(x >= 0 ? Direction.EAST : Direction.WEST).ordinal()]
                + y * y * byFace[(y >= 0 ? Direction.UP : Direction.DOWN).ordinal()]
                + z * z * byFace[(z >= 0 ? Direction.SOUTH : Direction.NORTH).ordinal()];
    }
}
