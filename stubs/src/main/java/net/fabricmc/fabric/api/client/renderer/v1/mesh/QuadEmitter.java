// Stand-in for Fabric's QuadEmitter: the members the mods call; a renderer supplies the implementation.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public interface QuadEmitter {
    /** Copies the quad's geometry, uvs, face, tint and material; keeps the cull face. */
    QuadEmitter fromBakedQuad(BakedQuad quad);

    QuadEmitter cullFace(@Nullable Direction face);

    QuadEmitter tintIndex(int tintIndex);

    /** ARGB multiplier of one corner. */
    QuadEmitter color(int vertexIndex, int color);

    /** Packed light of one corner, kept where brighter than the world's. */
    QuadEmitter lightmap(int vertexIndex, int lightmap);

    QuadEmitter ambientOcclusion(TriState ao);

    QuadEmitter shadeMode(ShadeMode mode);

    /** Outputs the quad and resets the emitter. */
    QuadEmitter emit();
}
