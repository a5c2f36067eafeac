// Stand-in for Minecraft's Commands: the server's dispatcher with the vanilla commands of the stand-in and the
// mods' commands (CommandRegistrationCallback); results reach the source's callback.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.BasicCommands;
import net.minecraft.server.permissions.Permission;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        BasicCommands.register(dispatcher);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
        dispatcher.setConsumer((ctx, success, result) -> ctx.getSource().callback().onResult(success, result));
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        Permission p = new Permission("level." + level, level);
        return s -> s.permissions().hasPermission(p);
    }

    public static Predicate<CommandSourceStack> hasPermission(Permission p) {
        return s -> s.permissions().hasPermission(p);
    }

    /** Runs a command typed with or without its leading slash; errors go to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    /**
     * Runs the parse at once through dispatcher.execute; vanilla queues it in an execution context
     * instead.
     */
    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.callback().onResult(false, 0);
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.callback().onResult(false, 0);
            // Vanilla sends a translatable failure with the exception text in a hover; this stub
            // sends one literal string.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
