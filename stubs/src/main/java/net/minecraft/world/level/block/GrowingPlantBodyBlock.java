// Stand-in for Minecraft's GrowingPlantBodyBlock: the stem part of a growing plant.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class GrowingPlantBodyBlock extends GrowingPlantBlock {
    public GrowingPlantBodyBlock(BlockBehaviour.Properties properties, Direction growthDirection, String plant) {
        super(properties, growthDirection, plant);
    }
}
