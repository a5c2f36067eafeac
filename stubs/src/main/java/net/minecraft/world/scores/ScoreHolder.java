// Stand-in for Minecraft's ScoreHolder: who owns a score (a player's name, an entity's UUID, or a plain name).
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();

    static ScoreHolder forNameOnly(String name) {
        return () -> name;
    }
}
