// Stand-in for Minecraft's DimensionDataStorage: saved data of one level, loaded on first use from
// <dir>/<namespace>/<path>.dat (gzipped NBT {DataVersion, data}) and written back by save() when dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOG = LoggerFactory.getLogger("DimensionDataStorage");
    /**
     * A fixed number written as DataVersion, where vanilla writes the running game's current data
     * version.
     */
    public static final int DATA_VERSION = 4556;
    private final Path dir;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    public Path file(SavedDataType<?> type) {
        return dir.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data == null) {
            data = read(type);
            if (data == null) {
                data = type.constructor().get();
                data.setDirty();
            }
            cache.put(type, data);
        }
        return data;
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path f = file(type);
        if (!Files.exists(f)) return null;
        try {
            // The stored DataVersion is not read and no data fixing runs here. Vanilla upgrades
            // older saved data with its data fixers before decoding.
            Tag data = NbtIo.readCompressed(f).get("data");
            return type.codec().parse(NbtOps.INSTANCE, data).resultOrPartial(e -> LOG.error("Bad saved data {}: {}", f, e)).orElse(null);
        } catch (IOException e) {
            LOG.error("Could not read saved data {}", f, e);
            return null;
        }
    }

    /** Writes every dirty entry. */
    public synchronized void save() {
        // Writes run on the calling thread, whereas vanilla hands saved-data writes to a
        // background IO worker.
        for (var e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            write(e.getKey(), e.getValue());
            e.getValue().setDirty(false);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData value) {
        Path f = file(type);
        type.codec().encodeStart(NbtOps.INSTANCE, (T) value).resultOrPartial(e -> LOG.error("Could not encode {}: {}", f, e)).ifPresent(tag -> {
            CompoundTag root = new CompoundTag();
            root.put("data", tag);
            root.putInt("DataVersion", DATA_VERSION);
            try {
                Files.createDirectories(f.getParent());
                Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
                NbtIo.writeCompressed(root, tmp);
                Files.move(tmp, f, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOG.error("Could not save data {}", f, e);
            }
        });
    }
}
