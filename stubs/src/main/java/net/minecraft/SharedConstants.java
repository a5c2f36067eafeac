// Stand-in for Minecraft's SharedConstants: the game version the stand-in plays.
package net.minecraft;

public final class SharedConstants {
    private SharedConstants() {}

    private static final WorldVersion VERSION = new WorldVersion.Simple("26.1", "26.1");

    public static WorldVersion getCurrentVersion() { return VERSION; }
}
