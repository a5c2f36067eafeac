// Stand-in for Minecraft's ServerFunctionManager: data pack functions (data/<ns>/function/<path>.mcfunction)
// and function tags (data/<ns>/tags/function/), read at each data load; a function runs its lines as commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.functions.CommandFunction;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;

public class ServerFunctionManager {
    private static final FileToIdConverter LISTER = new FileToIdConverter("function", ".mcfunction");
    private final MinecraftServer server;
    private Map<Identifier, CommandFunction<CommandSourceStack>> functions = Map.of();

    public ServerFunctionManager(MinecraftServer server) {
        this.server = server;
    }

    public void reload(ResourceManager rm) throws IOException {
        Map<Identifier, CommandFunction<CommandSourceStack>> out = new HashMap<>();
        for (var e : LISTER.listMatchingResources(rm).entrySet()) {
            Identifier id = LISTER.fileToId(e.getKey());
            try (BufferedReader in = e.getValue().openAsReader()) {
                out.put(id, new CommandFunction<>(id, in.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList()));
            }
        }
        functions = Map.copyOf(out);
    }

    public Optional<CommandFunction<CommandSourceStack>> get(Identifier id) {
        return Optional.ofNullable(functions.get(id));
    }

    /** The functions a function tag names (missing ones left out). */
    public List<CommandFunction<CommandSourceStack>> getTag(Identifier tag) {
        List<CommandFunction<CommandSourceStack>> out = new ArrayList<>();
        for (Identifier id : TagLoader.entries("tags/function", tag)) {
            CommandFunction<CommandSourceStack> f = functions.get(id);
            if (f != null) out.add(f);
        }
        return out;
    }

    /** Runs each line of the function as a command from {@code source}; returns the number of lines run. */
    public int execute(CommandFunction<CommandSourceStack> function, CommandSourceStack source) {
        for (String line : function.lines()) server.getCommands().performPrefixedCommand(source, line);
        return function.lines().size();
    }

    /**
     * Runs the function until a {@code return <value>} or {@code return run <command>} line, whose value it
     * returns (a failed command returns 0); null when the function ends without returning.
     */
    public Integer call(CommandFunction<CommandSourceStack> function, CommandSourceStack source) {
        for (String line : function.lines()) {
            String l = line.startsWith("/") ? line.substring(1) : line;
            if (l.startsWith("return run ")) {
                int[] result = {0};
                server.getCommands().performPrefixedCommand(source.withCallback((ok, r) -> result[0] = ok ? r : 0), l.substring(11));
                return result[0];
            }
            if (l.startsWith("return ")) {
                try {
                    return Integer.parseInt(l.substring(7).trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
            server.getCommands().performPrefixedCommand(source, l);
        }
        return null;
    }
}
