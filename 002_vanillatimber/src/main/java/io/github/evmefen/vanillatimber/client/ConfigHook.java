/*
 * Opens the ProfetSettings screen for the "vanilla_timber" id on top of the given parent screen.
 */
package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.profetsettings.ProfetSettings;

import net.minecraft.client.gui.screens.Screen;

public final class ConfigHook {

    public static final boolean AVAILABLE = true;

    public static Screen create(Screen parent) {
        return ProfetSettings.screen(parent, "vanilla_timber");
    }

    private ConfigHook() {}
}
