// Stand-in for Minecraft's ResourceManager: the files of a stack of packs (later packs win).
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Set<String> getNamespaces();

    /** The top pack's copy of the file. */
    Optional<Resource> getResource(Identifier id);

    default Resource getResourceOrThrow(Identifier id) throws java.io.FileNotFoundException {
        return getResource(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
    }

    /** Every pack's copy of the file, bottom first. */
    List<Resource> getResourceStack(Identifier id);

    /** Files under {@code path} in every namespace, the top pack's copy each. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);
}
