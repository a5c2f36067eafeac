/*
 * Supplies Timber a Platform for tests: a fresh temp config dir, no other mods loaded, every break
 * allowed and no payloads sent. init starts Timber only when no platform is set yet, so every test
 * class that calls it shares one instance and one config folder.
 */
package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.platform.Platform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/** Timber started once per JVM on a Platform whose config dir is a temp folder (Config reads timber.json there). */
final class Fixture implements Platform {
    /**
     * Synchronized so two callers cannot both see no platform and start Timber twice.
     */
    static synchronized void init() {
        if (Timber.platform() == null) Timber.init(new Fixture());
    }

    static Path temp(String name) {
        try {
            // Rewraps IOException as unchecked so temp can be called from a field initializer.
            return Files.createTempDirectory(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Each Fixture makes its own folder, but init creates only the first, so all config tests
     * share it.
     */
    private final Path dir = temp("timber-config");

    public String loader() { return "test"; }
    public Path configDir() { return dir; }
    public boolean isModLoaded(String modId) { return false; }
    public String modVersion(String modId) { return null; }
    public boolean mayBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) { return true; }
    public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) { return false; }
    public void send(ServerPlayer player, CustomPacketPayload payload) {}
}
