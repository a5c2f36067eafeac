package io.github.evmefen.vanillatimber.selftest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** The full client script (enter a world from the title screen, then the settings screen) and the tree fixtures. */
final class Scenarios {
    private Scenarios() {
    }

    /**
     * A tree fixture: {@code /selftest/trees/<file>.mcfunction}, one setblock or fill a line, coordinates
     * relative to the base log; {@code dx} is its column's offset in a row of fixtures 36 blocks apart.
     */
    record Fix(String name, String file, int dx) {
    }

    static final Fix[] FIXES = {
        new Fix("oak", "oak", 0), new Fix("birch", "birch", 36), new Fix("spruce", "spruce", 72),
        new Fix("dark_oak", "dark_oak", 108),
    };

    /** A fixture line as a command relative to where it runs: each whole-number coordinate n becomes ~n. */
    static String fixtureLine(String line) {
        // A whole number between spaces, or at the line's end, gets a ~. "setblock 0 -1 2 oak_log"
        // becomes "setblock ~0 ~-1 ~2 oak_log", while "=1" inside a state and decimals like "0.5"
        // stay as they are.
        return line.strip().replaceAll("(?<= )(-?\\d+)(?= |$)", "~$1");
    }

    /** The q-quantile (0..1, nearest rank) of the values; NaN when there are none. */
    static double percentile(List<Double> values, double q) {
        if (values.isEmpty())
            return Double.NaN;
        List<Double> sorted = new ArrayList<>(values);
        sorted.sort(null);
        // Nearest rank: for q = 0.5 over 4 values, ceil(2) - 1 = 1, the second smallest. q = 0
        // gives -1, which the clamp turns into the smallest.
        int i = (int) Math.ceil(q * sorted.size()) - 1;
        return sorted.get(Math.clamp(i, 0, sorted.size() - 1));
    }

    /** Presses Singleplayer on the title screen, waits for the world, then runs the settings-screen scenes. */
    static Script build() {
        Script s = new Script();
        s.run(mc -> {
            // The label is translated, so the button is found whatever the client's language.
            String label = Component.translatable("menu.singleplayer").getString();
            for (GuiEventListener w : mc.gui.screen().children())
                if (w instanceof Button b && b.getMessage().getString().equals(label)) {
                    UiInput.click(mc, b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
                    return;
                }
            throw new IllegalStateException("no Singleplayer button on " + mc.gui.screen());
        }).until("world entered", 1_200, mc -> mc.player != null && mc.level != null
                && mc.getSingleplayerServer() != null && mc.gui.screen() == null)
          .waitTicks(20);
        UiScenes.add(s);
        return s;
    }
}
