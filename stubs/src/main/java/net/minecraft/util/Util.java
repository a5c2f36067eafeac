// Stand-in for Minecraft's Util: the platform, whose browser only logs the address it is asked to open.
package net.minecraft.util;

import java.net.URI;
import java.util.Locale;

import org.slf4j.LoggerFactory;

public final class Util {
    private Util() {}

    public static OS getPlatform() {
        String n = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        return n.contains("win") ? OS.WINDOWS : n.contains("mac") ? OS.OSX : n.contains("linux") || n.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        /** The browser stand-in: writes the address to the log. */
        public void openUri(URI uri) {
            LoggerFactory.getLogger("Browser").info("Opening URI: {}", uri);
        }

        public void openUri(String uri) { openUri(URI.create(uri)); }
    }
}
