// Stand-in for Minecraft's TextureManager: registered textures by id; other ids load their PNG from the
// resources (assets/<ns>/<path>) on first use, or a magenta-and-black checker when there is none.
package net.minecraft.client.renderer.texture;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TextureManager {
    public static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");

    private final ResourceManager resources;
    private final Map<Identifier, AbstractTexture> textures = new ConcurrentHashMap<>();

    public TextureManager(ResourceManager resources) { this.resources = resources; }

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(Identifier id) {
        AbstractTexture t = textures.remove(id);
        if (t != null) t.close();
    }

    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, this::load);
    }

    private AbstractTexture load(Identifier id) {
        var r = resources.getResource(id);
        if (r.isPresent()) {
            try (InputStream in = r.get().open()) {
                return new DynamicTexture(id::toString, NativeImage.read(in));
            } catch (Exception e) {
                // an unreadable file shows as missing, like vanilla
            }
        }
        NativeImage m = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++) m.setPixel(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
        return new DynamicTexture(() -> "missing " + id, m);
    }
}
