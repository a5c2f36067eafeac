// Stand-in for Minecraft's DataFixTypes: which fixer a saved file would go through (no fixing is done here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, SAVED_DATA_COMMAND_STORAGE, SAVED_DATA_SCOREBOARD, SAVED_DATA_FORCED_CHUNKS, SAVED_DATA_MAP_DATA, SAVED_DATA_RANDOM_SEQUENCES
}
