// Stand-in for Minecraft's TicketType: a kind of chunk ticket (timeout in ticks, 0 = none; flags).
package net.minecraft.server.level;

public record TicketType(long timeout, int flags) {
}
