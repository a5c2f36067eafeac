// Stand-in for Minecraft's PackRepository: the class path's packs (always on) and the world's datapacks folder
// ("file/<name>", on unless disabled; the disabled ids are kept beside it, as level.dat keeps them).
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

public class PackRepository {
    private final Path datapacks;
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final Set<String> disabled = new LinkedHashSet<>();

    public PackRepository(Path datapacks) {
        this.datapacks = datapacks;
        try {
            if (Files.exists(disabledFile())) disabled.addAll(Files.readAllLines(disabledFile()));
        } catch (IOException ignored) {
        }
        reload();
    }

    private Path disabledFile() {
        return datapacks.resolveSibling("disabled_datapacks.txt");
    }

    /** Looks at the class path and the datapacks folder again. */
    public synchronized void reload() {
        available.clear();
        for (PackResources p : MultiPackResourceManager.classPathPacks(PackType.SERVER_DATA)) available.put(p.packId(), new Pack(p.packId(), () -> p));
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> s = Files.list(datapacks)) {
                s.filter(Files::isDirectory).sorted().forEach(dir -> {
                    String id = "file/" + dir.getFileName();
                    available.put(id, new Pack(id, () -> new PackResources(id, dir)));
                });
            } catch (IOException ignored) {
            }
        }
    }

    public synchronized Collection<Pack> getSelectedPacks() {
        List<Pack> out = new ArrayList<>();
        // Order follows discovery (class path packs, then folders sorted by name), not the order
        // of the ids given to setSelected, which sets pack priority in Minecraft.
        for (Pack p : available.values()) if (!disabled.contains(p.getId())) out.add(p);
        return out;
    }

    public synchronized Collection<String> getSelectedIds() {
        return getSelectedPacks().stream().map(Pack::getId).toList();
    }

    /** Selects exactly these packs (class path packs stay on). */
    public synchronized void setSelected(Collection<String> ids) {
        disabled.clear();
        for (String id : available.keySet()) if (id.startsWith("file/") && !ids.contains(id)) disabled.add(id);
        // Writes the disabled ids to a file at once; Minecraft's setSelected only changes the
        // in-memory selection, which is saved with the world data.
        try {
            Files.createDirectories(datapacks.getParent());
            Files.write(disabledFile(), disabled);
        } catch (IOException ignored) {
        }
    }

    public synchronized boolean isAvailable(String id) {
        return available.containsKey(id);
    }
}
