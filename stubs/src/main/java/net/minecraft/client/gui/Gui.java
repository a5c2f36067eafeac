// Stand-in for Minecraft's Gui: the client's GUI layer, holding the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;
    /** The in-game overlay. */
    public final Hud hud = new Hud();

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }

    /** Closes the open screen (removed()) and opens {@code next} sized to the GUI; null leaves none open. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null) old.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }
}
