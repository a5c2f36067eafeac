package io.github.evmefen.vanillatimber.server;

import com.mojang.math.Transformation;

import io.github.evmefen.vanillatimber.mixin.BlockDisplayAccess;
import io.github.evmefen.vanillatimber.mixin.DisplayAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Brightness;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/// The block display entities that make a fall visible, tagged so they can be
/// recognised as Timber's.
public final class Displays {
    public static final String TAG = "vanilla_timber.fall";

    private Displays() {
    }

    public static boolean ours(Entity e) {
        // Needs both the block display type and the tag. A tagged entity of any other type is not
        // ours.
        return e instanceof Display.BlockDisplay && e.entityTags().contains(TAG);
    }

    static Display.BlockDisplay spawn(
        ServerLevel level, BlockState state,
        double x, double y, double z,
        float yaw, float pitch, Transformation pose
    ) {
        var d = new Display.BlockDisplay(EntityTypes.BLOCK_DISPLAY, level);
        // Tagged and placed before addFreshEntity, so the entity enters the level already
        // recognisable and positioned.
        d.addTag(TAG);
        d.snapTo(x, y, z, yaw, pitch);
        ((BlockDisplayAccess) d).timber$setBlockState(state);
        var a = (DisplayAccess) d;
        // each teleport is smoothed over one tick on the client
        a.timber$setTeleportDuration(1);

        a.timber$setViewRange(1.5f);
        a.timber$setTransformation(pose);

        level.addFreshEntity(d);
        return d;
    }

    /// Packed light for a display at a cell. A cell inside a solid-rendering
    /// block is read from its neighbours, taking the brightest block and sky
    /// light among them.
    public static int lightAt(BlockAndLightGetter level, BlockPos cell) {
        // A cell that does not render solid has usable light of its own and is read directly.
        if (!level.getBlockState(cell).isSolidRender()) {
            return LightCoordsUtil.getLightCoords(level, cell);
        }
        var n = new BlockPos.MutableBlockPos();
        int block = 0;
        int sky = 0;
        // Block and sky light are maxed separately across the six neighbours. A neighbour with
        // block 12, sky 0 and another with block 0, sky 15 give pack(12, 15).
        for (var d : Direction.values()) {
            n.setWithOffset(cell,d);
            int l = LightCoordsUtil.getLightCoords(level, n);
            block = Math.max(block, LightCoordsUtil.block(l));
            sky = Math.max(sky, LightCoordsUtil.sky(l));
        }
        return LightCoordsUtil.pack(block, sky);
    }

    /**
     * Fixes the brightness to these levels, regardless of the light where the display stands.
     */
    static void light(Display d, int block, int sky) {
        ((DisplayAccess) d).timber$setBrightnessOverride(
            new Brightness(block, sky)
        );
    }

    static void pose(Display d, Transformation pose, int ticks) {
        var a = (DisplayAccess) d;
        a.timber$setTransformation(pose);
        // interpolate to the new pose over `ticks`, starting now
        a.timber$setInterpolationDuration(ticks);
        // A delay of zero starts the interpolation on the tick the pose arrives.
        a.timber$setInterpolationDelay(0);
    }

    /// Builds a display transform from its translation, left rotation, scale
    /// and right rotation.
    static Transformation of(
        double x, double y, double z, Quaternionf left,
        double sx, double sy, double sz,
        Quaternionf right
    ) {
        // The doubles are narrowed to float, as the transform stores them.
        return new Transformation(new Vector3f((float) x, (float) y, (float) z), left,
            new Vector3f((float) sx, (float) sy, (float) sz), right);
    }
}
