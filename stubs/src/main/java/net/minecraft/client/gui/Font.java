// Stand-in for Minecraft's Font: every glyph has the same advance, in every font and style.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.Component;

public class Font {
    /** Horizontal advance of every glyph, in GUI pixels. */
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(this);

    public int width(String s) { return s.codePointCount(0, s.length()) * ADVANCE; }

    public int width(Component c) { return width(c.getString()); }

    public StringSplitter getSplitter() { return splitter; }
}
