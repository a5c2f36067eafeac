package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.profetsettings.ProfetSettings;
import io.github.evmefen.vanillatimber.client.ui.TimberSettings;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Hello;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.net.TreeFall;
import io.github.evmefen.vanillatimber.platform.Platform;

import net.minecraft.client.multiplayer.ClientLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TimberClient {

    public static final Logger LOG = LoggerFactory.getLogger("Profet's Timber");
    /** System property {@code vanilla_timber.draw=server} turns local drawing off (no hello is sent). */
    public static final boolean DRAW_LOCAL = !"server".equals(System.getProperty("vanilla_timber.draw"));
    /**
     * Set by init; joined reads it, so init must run before a world is joined.
     */
    private static Platform.Client net;

    private TimberClient() { }

    public static void init(Platform.Client client) {
        net = client;
        ProfetSettings.register("vanilla_timber", TimberSettings::create);
        LOG.info("Profet's Timber client loaded");
    }

    public static void joined() {
        // Joining a world: drop what was recorded before.
        ClientFalls.clear();
        ChoppedCells.clear();
        // Sent only when local drawing is on and the server accepts this payload type.
        if (DRAW_LOCAL && net.canSendToServer(Hello.TYPE)) {
            net.sendToServer(new Hello(4));
        }
    }

    public static void left() {
        // Unlike joined, leaving also resets ChopClient.
        ClientFalls.clear();
        ChopClient.reset();
        ChoppedCells.clear();
    }

    /** One incoming tree fall, handed to the fall pool. */
    public static void received(TreeFall fall) {
        ClientFalls.onPayload(fall);
    }

    /** The server's settings. */
    public static void received(Settings settings) {
        ChopClient.set(settings);
    }

    public static void received(ChopCells cells) {
        ChoppedCells.apply(cells);
    }

    /** Per-tick update of chopped cells and falls. */
    public static void levelTick(ClientLevel level) {
        ChoppedCells.tick(level);
        ClientFalls.tick(level);
    }
}
