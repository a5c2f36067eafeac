package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The golem button, spliced into the pause menu via
 * {@link #screenInit}, placing itself next to whatever the
 * menu already carries.
 */
public final class ProfetEntry {
    private ProfetEntry() {}

    /** The golem button: a {@link Button.Plain} of 20x20 with the golem drawn over the vanilla button. */
    private static final class GolemButton extends Button.Plain {
        /** The placement choice used when the button has to move. */
        private final int choice;
        private final int screenW, screenH;
        private final List<?> widgets;
        /** The buttons this one shoved left to fit; moved back when this button relocates. */
        private List<AbstractWidget> shifted = List.of();

        GolemButton(MenuButton.Spot spot, int choice, int screenW, int screenH, List<?> widgets, Button.OnPress press) {
            // Vanilla 20x20 button with an empty label, since the golem is drawn over it.
            super(spot.x(), spot.y(), 20, 20, Component.empty(), press, DEFAULT_NARRATION);
            this.choice = choice;
            this.screenW = screenW;
            this.screenH = screenH;
            this.widgets = widgets;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
            // Checked on every draw because the menu can add or move widgets after init.
            makeRoom();
            super.extractContents(g, mouseX, mouseY, a);
            // Drawn after the vanilla background so the golem sits on top.
            new Gfx().begin(g).golem(getX() + 5, getY() + 3, 1);
        }

        /** If another widget now overlaps this button, move to a new free spot and restore the buttons shifted earlier. */
        private void makeRoom() {
            List<MenuButton.Box> others = ProfetEntry.boxes(widgets, this);
            // Still unobstructed, so nothing moves.
            if (MenuButton.free(new MenuButton.Box(getX(), getY(), 20, 20), screenW, screenH, others)) return;
            MenuButton.Spot spot = MenuButton.place(choice, screenW, screenH, others, false);
            // No alternative spot, or the same spot, leaves the button and the shifted row as they
            // are.
            if (spot == null || (spot.x() == getX() && spot.y() == getY())) return;
            // Undo the 12px shift from screenInit. Clearing the list makes sure it is undone only
            // once.
            for (var wd : shifted) wd.setX(wd.getX() + 12);
            shifted = List.of();
            setX(spot.x());
            setY(spot.y());
        }
    }

    /** The visible widgets other than {@code self}, as boxes. */
    private static List<MenuButton.Box> boxes(List<?> widgets, AbstractWidget self) {
        List<MenuButton.Box> out = new ArrayList<>();
        for (Object o : widgets) {
            // Skips this button, hidden widgets and entries that aren't AbstractWidgets.
            if (o == self || !(o instanceof AbstractWidget wd) || !wd.visible) continue;
            out.add(new MenuButton.Box(wd.getX(), wd.getY(), wd.getWidth(), wd.getHeight()));
        }
        return out;
    }

    /**
     * Adds the button to a pause menu, placed around whatever
     * widgets that menu already carries.
     */
    public static void screenInit(Screen screen, int w, int h,
                                  List<?> existing, Consumer<AbstractWidget> add) {
        // The check for empty content runs first, so no button appears even on a pause menu.
        if (ProfetSettings.isEmpty()) return; // no content, no button
        // Pause menus only.
        if (!(screen instanceof PauseScreen)) return;
        int choice = MenuButton.get();
        MenuButton.Spot spot = MenuButton.place(choice, w, h, boxes(existing, null), true);
        // No free spot means no button.
        if (spot == null) return;
        var b = new GolemButton(spot, choice, w, h, existing,
                btn -> Minecraft.getInstance().gui.setScreen(ProfetSettings.screen(screen, null)));
        if (spot.joinsRow()) {
            // Joining an existing row of 20x20 buttons: shift that row 12px left to make room.
            List<AbstractWidget> row = new ArrayList<>();
            for (Object o : existing) {
                if (!(o instanceof AbstractWidget wd)) continue;
                // Row members are visible 20x20 widgets on exactly the chosen y.
                if (wd.visible && wd.getWidth() == 20 && wd.getHeight() == 20 && wd.getY() == spot.y()) row.add(wd);
            }
            for (var wd : row) wd.setX(wd.getX() - 12);
            // Remembered so makeRoom can shift them back if this button relocates.
            b.shifted = row;
        }
        b.setTooltip(Tooltip.create(Component.translatable("profet_settings.ui.profetButton")));
        add.accept(b);
    }

}
