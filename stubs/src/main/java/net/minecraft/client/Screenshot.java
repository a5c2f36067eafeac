// Stand-in for Minecraft's Screenshot: the render target's last frame as an image, handed to the writer on the
// render thread's next round of tasks, as the game hands it on once the GPU has copied it (never, once stopped).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Consumer;

public final class Screenshot {
    private Screenshot() {}

    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> writer) {
        NativeImage image = target.image() == null ? new NativeImage(target.width, target.height, false) : NativeImage.of(target.image());
        Minecraft.getInstance().schedule(() -> writer.accept(image));
    }
}
