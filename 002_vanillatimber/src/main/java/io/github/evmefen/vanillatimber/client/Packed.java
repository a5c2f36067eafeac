package io.github.evmefen.vanillatimber.client;

import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;

/**
 * Delegates to vanilla's packed color and light helpers ({@link ARGB},
 * {@link LightCoordsUtil}).
 */
final class Packed {

    private Packed() { }

    /** A color {@linkplain ARGB#scaleRGB multiplied} by a brightness. */
    static int scaleRGB(int argb, float factor) {
        return ARGB.scaleRGB(argb, factor);
    }

    /** A color {@linkplain ARGB#srgbLerp blended} in sRGB toward another. */
    static int srgbLerp(float t, int from, int to) {
        return ARGB.srgbLerp(t, from, to);
    }

    /** A packed light value built from its block and sky parts. */
    static int light(int block, int sky) {
        // Block comes first, then sky; swapping the arguments swaps the two parts in the packed
        // value.
        return LightCoordsUtil.pack(block, sky);
    }

    /** The block part of a packed light value. */
    static int block(int lightCoords) {
        // Reads back the block part that light(block, sky) packed; sky below does the same for the
        // sky part.
        return LightCoordsUtil.block(lightCoords);
    }

    /** The sky part of a packed light value. */
    static int sky(int lightCoords) {
        return LightCoordsUtil.sky(lightCoords);
    }
}
