// Stand-in for Minecraft's PauseScreen: the game menu with vanilla 1.21's button boxes (a wide button, four
// rows of two half-width buttons, a wide button). Only "Back to Game" does anything.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * When showPauseMenu is false, init adds no widgets and no title is drawn, so only the background
 * shows. Otherwise the button rows sit 24 px apart, starting a quarter of the way down the screen.
 */
public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable(showPauseMenu ? "menu.game" : "menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override protected void init() {
        if (!showPauseMenu) return;
        int x = width / 2 - 102, y = height / 4 - 1;
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> onClose()).bounds(x, y, 204, 20).build());
        String[][] rows = {
            { "gui.advancements", "gui.stats" }, { "menu.sendFeedback", "menu.reportBugs" },
            { "menu.options", "menu.shareToLan" }, { "menu.playerReporting", "menu.server_links" } };
        for (int r = 0; r < rows.length; r++) {
            y += 24;
            addRenderableWidget(Button.builder(Component.translatable(rows[r][0]), b -> {}).bounds(x, y, 98, 20).build());
            addRenderableWidget(Button.builder(Component.translatable(rows[r][1]), b -> {}).bounds(x + 106, y, 98, 20).build());
        }
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToMenu"), b -> {}).bounds(x, y + 24, 204, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (showPauseMenu) g.centeredText(font, title, width / 2, 40, 0xFFFFFFFF);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
