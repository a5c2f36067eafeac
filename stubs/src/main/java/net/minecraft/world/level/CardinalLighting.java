// Stand-in for Minecraft's CardinalLighting: the shade each face direction gets (DOWN, UP, NORTH, SOUTH, WEST, EAST).
package net.minecraft.world.level;

import net.minecraft.core.Direction;

public record CardinalLighting(float down, float up, float north, float south, float west, float east) {
    /** The overworld's shading. */
    public static final CardinalLighting DEFAULT = new CardinalLighting(0.5f, 1f, 0.8f, 0.8f, 0.6f, 0.6f);

    public float byFace(Direction face) {
        return switch (face) {
            case DOWN -> down;
            case UP -> up;
            case NORTH -> north;
            case SOUTH -> south;
            case WEST -> west;
            case EAST -> east;
        };
    }
}
