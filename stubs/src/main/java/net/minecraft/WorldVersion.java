// Stand-in for Minecraft's WorldVersion: the game version's id and name.
package net.minecraft;

public interface WorldVersion {
    String id();

    String name();

    record Simple(String id, String name) implements WorldVersion {}
}
