/*
 * Looks keeps no state between calls, so hold and release leave waiting false for any position,
 * and RenderPass.flush passes its pass to flush here without effect.
 */
package io.github.evmefen.vanillatimber.client;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * No-op stubs: {@link #on()} is false and every other call does nothing or
 * reports that nothing was drawn.
 */
final class Looks {

    private Looks() { }

    static boolean on() {
        return false;
    }

    static void hold(BlockPos home) {
    }

    static void release(BlockPos home) {
    }

    static boolean waiting(BlockPos home) {
        return false;
    }

    /**
     * The null returned here is the handle that leave, follow and draw accept, and none of them
     * reads it.
     */
    static Object group(List<BlockPos> positions) {
        return null;
    }

    static void leave(Object group, BlockPos home) {
    }

    static void follow(Object group, float dt) {
    }

    static boolean draw(RenderPass pass, BlockState state, BlockPos home, Matrix4f pose,
                        float rz, float rx, Object group) {
        return false;
    }

    static void flush(RenderPass pass) {
    }
}
