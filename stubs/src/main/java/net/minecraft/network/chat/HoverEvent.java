// Stand-in for Minecraft's HoverEvent: text shown while hovering a piece of chat text.
package net.minecraft.network.chat;

public sealed interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}
}
