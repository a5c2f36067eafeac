// Stand-in for Minecraft's Options: the key bindings and settings the mods read, at vanilla's defaults.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    /** 0 = the largest scale that fits. */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

    /**
     * guiScale comes from the bare constructor, so set() keeps any integer and has no caption or
     * listener, unlike the game's option, which limits the scale to a range.
     */
    public OptionInstance<Integer> guiScale() { return guiScale; }

    private final OptionInstance<net.minecraft.server.level.ParticleStatus> particles = new OptionInstance<>(net.minecraft.server.level.ParticleStatus.ALL);

    public OptionInstance<net.minecraft.server.level.ParticleStatus> particles() { return particles; }

    private final OptionInstance<Boolean> ambientOcclusion = OptionInstance.createBoolean("options.ao", OptionInstance.cachedConstantTooltip(net.minecraft.network.chat.Component.empty()), true, v -> {});
    private final OptionInstance<Boolean> cutoutLeaves = OptionInstance.createBoolean("options.cutoutLeaves", OptionInstance.cachedConstantTooltip(net.minecraft.network.chat.Component.empty()), true, v -> {});

    public OptionInstance<Boolean> ambientOcclusion() { return ambientOcclusion; }
    public OptionInstance<Boolean> cutoutLeaves() { return cutoutLeaves; }
}
