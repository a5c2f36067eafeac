// Stand-in for Minecraft's Services: the name cache (no session or profile services here).
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdResolver;

public record Services(UserNameToIdResolver nameToIdCache) {
}
