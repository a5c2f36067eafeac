// Stand-in for Minecraft's MultiPackResourceManager: a ResourceManager over a list of packs. classPath(type)
// makes one pack of every class path root that has assets/ or data/ (stubs' vanilla data, the mods' jars).
// A vanilla texture no pack has reads as a blank white PNG.
package net.minecraft.server.packs.resources;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    public static MultiPackResourceManager classPath(PackType type) {
        return new MultiPackResourceManager(type, classPathPacks(type));
    }

    /** One pack per class path root that holds the type's directory. */
    public static List<PackResources> classPathPacks(PackType type) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = MultiPackResourceManager.class.getClassLoader().getResources(type.getDirectory());
            while (urls.hasMoreElements()) {
                URL u = urls.nextElement();
                if (u.getProtocol().equals("jar")) {
                    String s = u.toString();
                    URI jar = URI.create(s.substring(0, s.indexOf("!/")));
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(jar, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(jar);
                    }
                    roots.add(fs.getPath("/"));
                } else if (u.getProtocol().equals("file")) {
                    roots.add(Path.of(u.toURI()).getParent());
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot list the class path's " + type.getDirectory(), e);
        }
        List<PackResources> out = new ArrayList<>();
        for (Path r : roots) out.add(new PackResources(r.getFileSystem() == FileSystems.getDefault() ? r.toString() : r.getFileSystem().toString(), r));
        return out;
    }

    public List<PackResources> packs() {
        return packs;
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> out = new TreeSet<>();
        for (PackResources p : packs) out.addAll(p.getNamespaces(type));
        return out;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> s = getResourceStack(id);
        if (s.isEmpty() && type == PackType.CLIENT_RESOURCES && id.getNamespace().equals("minecraft")
                && id.getPath().startsWith("textures/") && id.getPath().endsWith(".png"))
            return Optional.of(new Resource("vanilla", MultiPackResourceManager::blank)); // no vanilla textures here
        return s.isEmpty() ? Optional.empty() : Optional.of(s.getLast());
    }

    /** A blank (plain white) 16x16 PNG standing in for a vanilla texture, so it draws as its tint. */
    private static InputStream blank() throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, 0xFFFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> out = new ArrayList<>();
        // Each pack is asked directly; pack.mcmeta filter sections, which Minecraft reads to hide
        // matching files of lower packs, are not applied.
        for (PackResources p : packs) {
            IoSupplier<InputStream> in = p.getResource(type, id);
            if (in != null) out.add(new Resource(p.packId(), in));
        }
        return out;
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>();
        for (PackResources p : packs)
            for (String ns : p.getNamespaces(type))
                p.listResources(type, ns, path).forEach((id, in) -> {
                    if (filter.test(id)) out.put(id, new Resource(p.packId(), in));
                });
        return out;
    }

    @Override
    public void close() {
        for (PackResources p : packs) p.close();
    }
}
