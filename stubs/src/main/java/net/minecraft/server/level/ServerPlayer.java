// Stand-in for Minecraft's ServerPlayer: a player on the server with its game mode, connection and
// permissions; its chat and action-bar messages are printed to standard output.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec2;

public class ServerPlayer extends net.minecraft.world.entity.player.Player implements CommandSource {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private final ClientInformation clientInformation;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, profile);
        this.server = server;
        this.clientInformation = info;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public NameAndId nameAndId() {
        return new NameAndId(getGameProfile());
    }

    public PermissionSet permissions() {
        return LevelBasedPermissionSet.forLevel(server.getProfilePermissions(nameAndId()));
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public boolean setGameMode(GameType mode) {
        return gameMode.changeGameModeForPlayer(mode);
    }

    @Override
    public void tick() {
        super.tick();
        gameMode.tick();
    }

    /** The rest of vanilla's player tick (nothing more to do here). */
    public void doTick() {}

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        // The overlay flag only changes the printed prefix here, whereas Minecraft sends the
        // message to the client in a system chat packet, which shows it above the hotbar when
        // overlay is true.
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }

    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message, true);
    }

    @Override
    public boolean acceptsSuccess() {
        return level().getGameRules().get(net.minecraft.world.level.gamerules.GameRules.SEND_COMMAND_FEEDBACK);
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), level(), permissions(),
                getGameProfile().name(), getName(), server, this);
    }
}
