// Stand-in for Fabric's ModInitializer: the "main" entry point.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
