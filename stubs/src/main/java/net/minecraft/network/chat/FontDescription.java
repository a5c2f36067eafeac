// Stand-in for Minecraft's FontDescription: which font a style draws with.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public sealed interface FontDescription {
    Resource DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

    /** A font defined by assets/&lt;ns&gt;/font/&lt;path&gt;.json. */
    record Resource(Identifier id) implements FontDescription {}
}
