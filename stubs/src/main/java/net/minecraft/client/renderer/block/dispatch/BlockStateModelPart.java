// Stand-in for Minecraft's BlockStateModelPart: quads by cull face (null = never culled).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public interface BlockStateModelPart {
    List<BakedQuad> getQuads(@Nullable Direction direction);

    boolean useAmbientOcclusion();

    Material.Baked particleMaterial();

    /** One bit per ChunkSectionLayer (1 << ordinal) the part's quads use. */
    int materialFlags();
}
