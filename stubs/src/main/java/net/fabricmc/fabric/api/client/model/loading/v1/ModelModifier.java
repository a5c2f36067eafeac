// Stand-in for Fabric's ModelModifier: the phases and the after-bake block model modifier.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only the three phase ids and AfterBakeBlock, whose context gives just the block state.
 */
public final class ModelModifier {
    public static final Identifier OVERRIDE_PHASE = Identifier.fromNamespaceAndPath("fabric", "override");
    public static final Identifier WRAP_PHASE = Identifier.fromNamespaceAndPath("fabric", "wrap");
    public static final Identifier WRAP_LAST_PHASE = Identifier.fromNamespaceAndPath("fabric", "wrap_last");

    private ModelModifier() {}

    @FunctionalInterface
    public interface AfterBakeBlock {
        BlockStateModel modifyModelAfterBake(BlockStateModel model, Context context);

        interface Context {
            BlockState state();
        }
    }
}
