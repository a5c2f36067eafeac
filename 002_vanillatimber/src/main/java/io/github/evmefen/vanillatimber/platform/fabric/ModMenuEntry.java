/*
 * Gives Mod Menu ConfigHook::create as the config screen factory, so its Configure button opens
 * the screen ConfigHook builds.
 */
package io.github.evmefen.vanillatimber.platform.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import io.github.evmefen.vanillatimber.client.ConfigHook;

/** Mod Menu's "Configure" button → the mod's config screen. */
public final class ModMenuEntry implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ConfigHook::create;
    }
}
