/*
 * Exposes six private setters of vanilla display entities as interface methods. Code holding a
 * Display can cast it to this interface to set its pose, interpolation timing, teleport smoothing,
 * view range and brightness override.
 */
package io.github.evmefen.vanillatimber.mixin;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** The display setters vanilla keeps private. */
@Mixin(Display.class)
public interface DisplayAccess {
    @Invoker("setTeleportDuration")
    void timber$setTeleportDuration(int ticks);

    @Invoker("setViewRange")
    void timber$setViewRange(float range);

    @Invoker("setTransformation")
    void timber$setTransformation(Transformation pose);

    @Invoker("setBrightnessOverride")
    void timber$setBrightnessOverride(Brightness brightness);

    @Invoker("setInterpolationDuration")
    void timber$setInterpolationDuration(int ticks);

    @Invoker("setInterpolationDelay")
    void timber$setInterpolationDelay(int ticks);
}
