// Stand-in for Minecraft's PreparableReloadListener: reloaded in one step on the server thread.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
