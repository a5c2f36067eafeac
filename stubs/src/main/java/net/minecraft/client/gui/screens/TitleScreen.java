// Stand-in for Minecraft's TitleScreen: vanilla's title buttons in their boxes. Only "Singleplayer" and
// "Multiplayer" act: they run TitleScreen.singleplayer / multiplayer, the hooks the start sets to enter its world
// or join its server (the stand-in has no world or server list); without a hook they do nothing. The other buttons
// are there for their places only.
package net.minecraft.client.gui.screens;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    /** Enters the world; set by the start. */
    public static volatile Runnable singleplayer;
    /** Joins the server; set by the start. */
    public static volatile Runnable multiplayer;

    public TitleScreen() { super(Component.translatable("narrator.screen.title")); }

    @Override public boolean shouldCloseOnEsc() { return false; }

    @Override protected void init() {
        int x = width / 2 - 100, y = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), b -> {
            Runnable r = singleplayer;
            if (r != null) r.run();
        }).bounds(x, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.multiplayer"), b -> {
            Runnable r = multiplayer;
            if (r != null) r.run();
        }).bounds(x, y + 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.online"), b -> {}).bounds(x, y + 48, 200, 20).build());
        y += 84;
        addRenderableWidget(Button.builder(Component.empty(), b -> {}).bounds(x - 24, y, 20, 20)
                .tooltip(Tooltip.create(Component.translatable("narrator.button.language"))).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.options"), b -> {}).bounds(x, y, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), b -> {}).bounds(x + 102, y, 98, 20).build());
        addRenderableWidget(Button.builder(Component.empty(), b -> {}).bounds(x + 204, y, 20, 20)
                .tooltip(Tooltip.create(Component.translatable("narrator.button.accessibility"))).build());
    }

    /** The logo as large text, the version at the bottom left. */
    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.pose().pushMatrix();
        g.pose().translate(width / 2f, 30).scale(4);
        g.centeredText(font, Component.literal("MINECRAFT"), 0, 0, 0xFFFFFFFF);
        g.pose().popMatrix();
        g.centeredText(font, Component.literal("Java Edition"), width / 2, 68, 0xFFFFFF55);
        g.text(font, "Minecraft " + SharedConstants.getCurrentVersion().name(), 2, height - 10, 0xFFFFFFFF, true);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }
}
