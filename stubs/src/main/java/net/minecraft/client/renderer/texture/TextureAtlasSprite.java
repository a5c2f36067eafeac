// Stand-in for Minecraft's TextureAtlasSprite: a texture's name and its rectangle in the atlas (uv 0..1).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/**
 * Holds only the atlas rectangle; toString shows the name.
 */
public class TextureAtlasSprite {
    private final Identifier atlasLocation, name;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(Identifier atlasLocation, Identifier name, float u0, float u1, float v0, float v1) {
        this.atlasLocation = atlasLocation;
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public float getU0() { return u0; }
    public float getU1() { return u1; }
    public float getV0() { return v0; }
    public float getV1() { return v1; }

    @Override public String toString() { return "Sprite{" + name + "}"; }
}
