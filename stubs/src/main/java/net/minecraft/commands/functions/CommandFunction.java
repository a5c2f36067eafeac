// Stand-in for Minecraft's CommandFunction: a data pack function, its command lines in order.
package net.minecraft.commands.functions;

import java.util.List;

import net.minecraft.resources.Identifier;

public record CommandFunction<T>(Identifier id, List<String> lines) {
}
