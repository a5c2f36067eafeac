/*
 * Wires the library into the Fabric client at start-up. ProfetSettings gets a lookup from mod id
 * to version and a description of the loader and loaded mods. Every screen's initialisation is
 * hooked so ProfetEntry can add its button. Versions are the friendly strings from each mod's
 * metadata, and an id the loader does not know gives an empty string.
 */
package io.github.evmefen.profetsettings;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Fabric client entry point: hands the library the loader's mod versions and
 * environment (for bug reports) and puts the golem button into the pause menu.
 */
public final class FabricClientEntry implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        FabricLoader loader = FabricLoader.getInstance();
        ProfetSettings.versionSource(id -> loader.getModContainer(id).map(FabricClientEntry::version).orElse(""));
        ProfetSettings.envSource(new ProfetSettings.EnvInfo() {
            public String loaderName() { return "Fabric"; }
            public String loaderVersion() { return loader.getModContainer("fabricloader").map(FabricClientEntry::version).orElse(""); }
            public List<ProfetSettings.ModEntry> mods() {
                // mods() builds a fresh list on each call, covering every loaded mod with its id,
                // display name and version.
                return loader.getAllMods().stream().map(m -> new ProfetSettings.ModEntry(
                        m.getMetadata().getId(), m.getMetadata().getName(), version(m))).toList();
            }
        });
        // Runs after any screen initialises, not only the pause menu. screenInit gets the screen's
        // button list, plus an adder that appends to that same list.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) ->
                ProfetEntry.screenInit(screen, w, h, Screens.getButtons(screen), Screens.getButtons(screen)::add));
    }

    private static String version(ModContainer m) {
        return m.getMetadata().getVersion().getFriendlyString();
    }
}
