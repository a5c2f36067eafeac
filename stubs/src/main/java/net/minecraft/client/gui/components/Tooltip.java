// Stand-in for Minecraft's Tooltip: the text shown while a widget is hovered.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message, Component narration) {
    public static Tooltip create(Component message) { return new Tooltip(message, message); }

    public static Tooltip create(Component message, Component narration) { return new Tooltip(message, narration); }
}
