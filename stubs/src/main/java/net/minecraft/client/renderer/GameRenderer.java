// Stand-in for Minecraft's GameRenderer: a frame is the level pass (from the player's eyes) and then the GUI,
// painted into the main render target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;
    private RenderTarget mainRenderTarget;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public RenderTarget mainRenderTarget() {
        if (mainRenderTarget == null)
            mainRenderTarget = new RenderTarget(minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight());
        return mainRenderTarget;
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        if (renderLevel && minecraft.level != null && minecraft.player != null)
            minecraft.levelRenderer.renderLevel(deltaTracker, minecraft.player.getEyePosition());
        mainRenderTarget().setImage(minecraft.extractFrame());
    }
}
