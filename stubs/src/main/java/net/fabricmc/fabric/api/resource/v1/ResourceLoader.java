// Stand-in for Fabric API's ResourceLoader: the reload listeners registered per pack type, in order.
package net.fabricmc.fabric.api.resource.v1;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader() {}

    public static synchronized ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
    }

    public synchronized void registerReloadListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalStateException("Duplicate reload listener " + id);
    }

    /** The listeners in registration order (what a reload runs). */
    public synchronized Map<Identifier, PreparableReloadListener> listeners() {
        return new LinkedHashMap<>(listeners);
    }
}
