// Stand-in for Fabric API's Screens: a screen's live widget list (adding to it adds a widget to the screen).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {}

    public static List<AbstractWidget> getButtons(Screen screen) { return screen.fabric_getButtons(); }
}
