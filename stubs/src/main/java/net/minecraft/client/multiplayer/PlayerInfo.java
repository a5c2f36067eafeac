// Stand-in for Minecraft's PlayerInfo: a player on the server's list, as the client knows them.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) { this.profile = profile; }
}
