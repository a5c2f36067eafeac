// Stand-in for Minecraft's Display: a display entity's transformation, interpolation, teleport smoothing,
// view range and brightness override. The setters keep vanilla's names (reached by the mods' accessor
// mixins); getters are for the start and tests.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class Display extends Entity {
    private Transformation transformation = Transformation.identity();
    private int teleportDuration, interpolationDuration, interpolationDelay;
    private float viewRange = 1.0F;
    private @Nullable Brightness brightnessOverride;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    private void setTransformation(Transformation t) { transformation = t; }
    /**
     * Stores any value; vanilla clamps the teleport duration to 0-59 ticks.
     */
    private void setTeleportDuration(int ticks) { teleportDuration = ticks; }
    private void setInterpolationDuration(int ticks) { interpolationDuration = ticks; }
    private void setInterpolationDelay(int ticks) { interpolationDelay = ticks; }
    private void setViewRange(float range) { viewRange = range; }
    public void setBrightnessOverride(@Nullable Brightness b) { brightnessOverride = b; }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        private void setBlockState(BlockState state) { blockState = state; }

        public BlockState getBlockState() { return blockState; }
    }
}
