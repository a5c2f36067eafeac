// Stand-in for Minecraft's StringSplitter: text widths as the Font measures them.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public final class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) { this.font = font; }

    public float stringWidth(String s) { return font.width(s); }

    public float stringWidth(Component c) { return font.width(c); }
}
