/*
 * Holds the mod id, the logger and the loader platform. init stores the platform, then loads the
 * config and logs the platform's loader(). platform() returns null until init has run.
 */
package io.github.evmefen.vanillatimber;

import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.server.Config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Timber {
    public static final String ID = "vanilla_timber";
    public static final Logger LOG = LoggerFactory.getLogger("Profet's Timber");

    private static Platform platform;

    private Timber() {}

    public static Platform platform() {
        return platform;
    }

    public static void init(Platform p) {
        platform = p;
        Config.load();
        LOG.info("Profet's Timber loaded ({})", p.loader());
    }
}
