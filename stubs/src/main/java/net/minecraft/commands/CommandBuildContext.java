// Stand-in for Minecraft's CommandBuildContext: what argument types may look up while building commands.
package net.minecraft.commands;

public interface CommandBuildContext {
    CommandBuildContext EMPTY = new CommandBuildContext() {};
}
