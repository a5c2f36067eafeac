// Stand-in for Minecraft's TextureAtlas: hands each texture name the next 16x16 slot of a 1024x1024 atlas.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int SLOTS = 64; // per row and column
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    public TextureAtlas(Identifier location) { this.location = location; }

    public Identifier location() { return location; }

    public TextureAtlasSprite getSprite(Identifier name) {
        return sprites.computeIfAbsent(name, n -> {
            int slot = sprites.size() % (SLOTS * SLOTS);
            float u = (slot % SLOTS) / (float) SLOTS, v = (slot / SLOTS) / (float) SLOTS;
            return new TextureAtlasSprite(location, n, u, u + 1f / SLOTS, v, v + 1f / SLOTS);
        });
    }
}
