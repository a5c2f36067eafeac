// Stand-in for Fabric's model loading internals: the registered plugins, initialised for each bake.
package net.fabricmc.fabric.impl.client.model.loading;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class ModelLoadingPluginManager {
    public static final List<ModelLoadingPlugin> PLUGINS = new CopyOnWriteArrayList<>();

    private ModelLoadingPluginManager() {}

    /** Initialises every plugin on a fresh context; the result applies their after-bake modifiers in order. */
    public static ModelModifier.AfterBakeBlock afterBakeBlock() {
        Event<ModelModifier.AfterBakeBlock> event = EventFactory.createArrayBacked(ModelModifier.AfterBakeBlock.class,
                listeners -> (model, context) -> {
                    for (ModelModifier.AfterBakeBlock l : listeners) model = l.modifyModelAfterBake(model, context);
                    return model;
                });
        for (ModelLoadingPlugin plugin : PLUGINS) plugin.initialize(() -> event);
        return event.invoker();
    }
}
