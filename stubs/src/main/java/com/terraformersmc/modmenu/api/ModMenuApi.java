// Stand-in for Mod Menu's ModMenuApi: the "modmenu" entry point; the start's `config MODID` calls it.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
