// Stand-in for Minecraft's PackResources: one pack's files, read from a folder (or a jar's root) holding
// assets/ and data/.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * A concrete class over one folder or jar root, where Minecraft's PackResources is an interface
 * with separate folder and zip implementations.
 */
public class PackResources implements AutoCloseable {
    private final String id;
    private final Path root;

    public PackResources(String id, Path root) {
        this.id = id;
        this.root = root;
    }

    public String packId() {
        return id;
    }

    private Path file(PackType type, Identifier loc) {
        return root.resolve(type.getDirectory()).resolve(loc.getNamespace()).resolve(loc.getPath());
    }

    public @Nullable IoSupplier<InputStream> getResource(PackType type, Identifier loc) {
        Path p = file(type, loc);
        return Files.isRegularFile(p) ? () -> Files.newInputStream(p) : null;
    }

    public Set<String> getNamespaces(PackType type) {
        Set<String> out = new TreeSet<>();
        Path dir = root.resolve(type.getDirectory());
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> s = Files.list(dir)) {
            s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString().replace("/", "")));
        } catch (IOException ignored) {
        }
        return out;
    }

    /** Files under {@code <type>/<namespace>/<path>/}, by their full id. */
    public Map<Identifier, IoSupplier<InputStream>> listResources(PackType type, String namespace, String path) {
        // Returns a map sorted by id rather than feeding each file to a ResourceOutput callback,
        // as Minecraft's listResources does.
        Map<Identifier, IoSupplier<InputStream>> out = new TreeMap<>();
        Path ns = root.resolve(type.getDirectory()).resolve(namespace);
        Path dir = ns.resolve(path);
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> s = Files.walk(dir)) {
            s.filter(Files::isRegularFile).forEach(p -> {
                Identifier id = Identifier.tryParse(namespace + ":" + ns.relativize(p).toString().replace('\\', '/'));
                if (id != null) out.put(id, () -> Files.newInputStream(p));
            });
        } catch (IOException ignored) {
        }
        return out;
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return id + " (" + root + ")";
    }
}
