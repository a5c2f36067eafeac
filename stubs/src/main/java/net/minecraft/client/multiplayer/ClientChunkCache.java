// Stand-in for Minecraft's ClientChunkCache: the light engine's callback into the client level.
package net.minecraft.client.multiplayer;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;

public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) { this.level = level; }

    /** A section's light changed: it and its neighbours render again. */
    public void onLightUpdate(LightLayer layer, SectionPos pos) {
        level.setSectionDirtyWithNeighbors(pos.x(), pos.y(), pos.z());
    }
}
