// Stand-in for Minecraft's Button: a button that runs its OnPress; Plain is the ordinary labelled one.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public abstract class Button extends AbstractButton {
    public static final int DEFAULT_WIDTH = 150, DEFAULT_HEIGHT = 20;
    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;

    protected final OnPress onPress;
    protected final CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = narration;
    }

    @Override public void onPress() { onPress.onPress(this); }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }

    public static class Plain extends Button {
        protected Plain(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
            super(x, y, width, height, message, onPress, narration);
        }

        @Override protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            extractDefaultSprite(g);
            extractDefaultLabel(g);
        }
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x, y, width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;

        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder width(int w) { width = w; return this; }
        public Builder size(int w, int h) { width = w; height = h; return this; }
        public Builder bounds(int x, int y, int w, int h) { return pos(x, y).size(w, h); }
        public Builder tooltip(Tooltip t) { tooltip = t; return this; }

        public Button build() {
            Button b = new Plain(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            b.setTooltip(tooltip);
            return b;
        }
    }
}
