// Stand-in for Minecraft's StringWidget: a line of text, centred in its box; not clickable.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    private final Font font;

    public StringWidget(Component message, Font font) { this(font.width(message), font.lineHeight, message, font); }

    public StringWidget(int width, int height, Component message, Font font) {
        super(0, 0, width, height, message);
        this.font = font;
    }

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) { return false; }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Text wider than the box is drawn whole, overhanging both sides; Minecraft's StringWidget
        // clips it with an ellipsis.
        g.text(font, getMessage(), getX() + (width - font.width(getMessage())) / 2, getY() + (height - 8) / 2, 0xFFFFFFFF, true);
    }
}
