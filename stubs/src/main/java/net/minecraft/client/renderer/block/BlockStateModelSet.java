// Stand-in for Minecraft's BlockStateModelSet: the baked model of each block state, baked on first use.
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Bakes on first get; when threads race, both return the model putIfAbsent stored first.
 */
public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new ConcurrentHashMap<>();
    private final Function<BlockState, BlockStateModel> bake;

    public BlockStateModelSet(Function<BlockState, BlockStateModel> bake) { this.bake = bake; }

    public BlockStateModel get(BlockState state) {
        BlockStateModel m = models.get(state);
        if (m == null) {
            m = bake.apply(state);
            BlockStateModel raced = models.putIfAbsent(state, m);
            if (raced != null) m = raced;
        }
        return m;
    }
}
