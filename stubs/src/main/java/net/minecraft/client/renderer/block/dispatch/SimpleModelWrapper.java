// Stand-in for Minecraft's SimpleModelWrapper: one baked part, quads kept by cull face (index 6 = none).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/**
 * Needs seven lists: Direction ordinals 0-5, then index 6 for unculled quads.
 */
public record SimpleModelWrapper(List<List<BakedQuad>> quads, boolean useAmbientOcclusion,
                                 Material.Baked particleMaterial) implements BlockStateModelPart {
    @Override
    public List<BakedQuad> getQuads(@Nullable Direction direction) {
        return quads.get(direction == null ? 6 : direction.ordinal());
    }

    @Override
    public int materialFlags() {
        int flags = 0;
        for (List<BakedQuad> face : quads)
            for (BakedQuad q : face) flags |= 1 << q.materialInfo().layer().ordinal();
        return flags;
    }
}
