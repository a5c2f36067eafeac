// Stand-in for Minecraft's BlockStateModel: the parts a state renders with (Fabric's additions via FabricBlockStateModel).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.fabricmc.fabric.api.client.renderer.v1.model.FabricBlockStateModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;

public interface BlockStateModel extends FabricBlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> output);

    Material.Baked particleMaterial();

    /** One bit per ChunkSectionLayer (1 << ordinal) the model's quads use. */
    int materialFlags();
}
