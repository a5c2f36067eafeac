// Stand-in for Minecraft's ClientInformation: the client's settings a server sees.
package net.minecraft.server.level;

public record ClientInformation(String language, int viewDistance, ParticleStatus particleStatus) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2, ParticleStatus.ALL);
    }
}
