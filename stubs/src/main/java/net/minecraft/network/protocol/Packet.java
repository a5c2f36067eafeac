// Stand-in for Minecraft's Packet: a message to the other side of a connection.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
