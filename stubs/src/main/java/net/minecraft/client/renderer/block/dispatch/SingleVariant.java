// Stand-in for Minecraft's SingleVariant: a block state model of one part.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;

/**
 * Ignores random; each call adds its single part.
 */
public record SingleVariant(BlockStateModelPart model) implements BlockStateModel {
    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> output) { output.add(model); }

    @Override
    public Material.Baked particleMaterial() { return model.particleMaterial(); }

    @Override
    public int materialFlags() { return model.materialFlags(); }
}
