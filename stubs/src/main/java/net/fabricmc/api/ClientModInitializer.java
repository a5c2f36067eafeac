// Stand-in for Fabric's ClientModInitializer: the "client" entry point.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
