// Stand-in for Minecraft's AbstractButton: a widget pressed by a click, Enter or Space; drawn as flat fills.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override public void onClick(MouseButtonEvent e, boolean doubleClick) { onPress(); }

    @Override public boolean keyPressed(KeyEvent e) {
        if (!isActive() || !isFocused() || !e.isConfirmation()) return false;
        playDownSound(Minecraft.getInstance().getSoundManager());
        onPress();
        return true;
    }

    @Override protected final void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractContents(g, mouseX, mouseY, partialTick);
    }

    protected abstract void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

    /** The button body: grey, lighter when hovered or focused, dark when inactive, with a black edge. */
    protected void extractDefaultSprite(GuiGraphicsExtractor g) {
        int face = !active ? 0xFF2C2C2C : isHovered() || isFocused() ? 0xFF8C8C8C : 0xFF6F6F6F;
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, face);
        if (isHovered() || isFocused()) g.outline(getX(), getY(), width, height, 0xFFFFFFFF);
    }

    protected void extractDefaultLabel(GuiGraphicsExtractor g) {
        // A label wider than the button is centred and runs past its edges in this stub, whereas
        // the game's buttons clip the label to the button and scroll it.
        g.centeredText(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
