// Stand-in for Minecraft's Connection: a netty channel for one side's packets (none until one is set).
package net.minecraft.network;

import io.netty.channel.Channel;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    private Channel channel;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    /** Writes the packet to the channel, when there is one. */
    public void send(Packet<?> packet) {
        if (channel != null) channel.writeAndFlush(packet);
    }
}
