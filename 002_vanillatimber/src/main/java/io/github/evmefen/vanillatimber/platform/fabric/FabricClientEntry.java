/*
 * Fabric client entry point, and the Platform.Client networking surface handed to
 * TimberClient.init. On start it registers the chop models, join and disconnect callbacks,
 * receivers for the three clientbound payloads and an end-of-level-tick hook, all forwarding to
 * TimberClient.
 */
package io.github.evmefen.vanillatimber.platform.fabric;

import io.github.evmefen.vanillatimber.client.ChopModels;
import io.github.evmefen.vanillatimber.client.TimberClient;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.net.TreeFall;
import io.github.evmefen.vanillatimber.platform.Platform;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class FabricClientEntry implements ClientModInitializer, Platform.Client {

    @Override
    public void onInitializeClient() {
        TimberClient.init(this);
        ChopModels.register();
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> TimberClient.joined());
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> TimberClient.left());
        // Payloads are handled on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(TreeFall.TYPE, (p, ctx) -> {
            // Fabric may call this off the client thread; in that case execute() queues the
            // handler so TimberClient.received always runs on the client thread.
            if (ctx.client().isSameThread()) TimberClient.received(p);
            else ctx.client().execute(() -> TimberClient.received(p));
        });
        ClientPlayNetworking.registerGlobalReceiver(Settings.TYPE, (p, ctx) -> {
            if (ctx.client().isSameThread()) TimberClient.received(p);
            else ctx.client().execute(() -> TimberClient.received(p));
        });
        ClientPlayNetworking.registerGlobalReceiver(ChopCells.TYPE, (p, ctx) -> {
            if (ctx.client().isSameThread()) TimberClient.received(p);
            else ctx.client().execute(() -> TimberClient.received(p));
        });
        ClientTickEvents.END_LEVEL_TICK.register(TimberClient::levelTick);
    }

    @Override
    public boolean canSendToServer(net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<?> type) {
        // Delegates to Fabric's check of whether the connected server accepts this payload type.
        return ClientPlayNetworking.canSend(type);
    }

    @Override
    public void sendToServer(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }
}
