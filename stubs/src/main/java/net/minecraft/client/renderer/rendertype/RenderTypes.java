// Stand-in for Minecraft's RenderTypes: the render types the mods and the level pass ask for, by vanilla name.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType SOLID_MOVING_BLOCK = new RenderType("solid_moving_block", TextureAtlas.LOCATION_BLOCKS);
    private static final RenderType CUTOUT_MOVING_BLOCK = new RenderType("cutout_moving_block", TextureAtlas.LOCATION_BLOCKS);
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent_moving_block", TextureAtlas.LOCATION_BLOCKS);

    private RenderTypes() {}

    public static RenderType solidMovingBlock() { return SOLID_MOVING_BLOCK; }
    public static RenderType cutoutMovingBlock() { return CUTOUT_MOVING_BLOCK; }
    public static RenderType translucentMovingBlock() { return TRANSLUCENT_MOVING_BLOCK; }
    public static RenderType itemCutout(Identifier texture) { return new RenderType("item_cutout", texture); }
    /**
     * Builds a new type on each call, whereas vanilla memoizes crumbling per texture and returns
     * one instance for repeated calls.
     */
    public static RenderType crumbling(Identifier texture) { return new RenderType("crumbling", texture); }
}
