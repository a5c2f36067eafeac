// Stand-in for Minecraft's CommandStorage: the /data storage roots, compound tags by id, kept as saved data
// (minecraft:command_storage) of the overworld.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class CommandStorage {
    /** A compound tag as itself (NBT ops only). */
    private static final Codec<CompoundTag> COMPOUND = new Codec<>() {
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T in) {
            return in instanceof CompoundTag c ? DataResult.success(c.copy()) : DataResult.error(() -> "Not a compound tag: " + in);
        }

        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag v) {
            return ops.empty() instanceof net.minecraft.nbt.Tag ? DataResult.success((T) v.copy()) : DataResult.error(() -> "Not NBT ops");
        }
    };

    private static final class Data extends SavedData {
        final Map<String, CompoundTag> roots = new LinkedHashMap<>();

        Data(Map<String, CompoundTag> saved) {
            roots.putAll(saved);
        }
    }

    private static final Codec<Data> CODEC = RecordCodecBuilder.create(i -> i
            .group(Codec.unboundedMap(Codec.STRING, COMPOUND).optionalFieldOf("storages", Map.of()).forGetter(d -> d.roots))
            .apply(i, Data::new));

    /**
     * All ids share one saved data entry here, unlike vanilla, which keeps one entry per
     * namespace, named command_storage_ followed by the namespace.
     */
    private static final SavedDataType<Data> TYPE = new SavedDataType<>(Identifier.withDefaultNamespace("command_storage"),
            () -> new Data(Map.of()), CODEC, DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

    private final Data data;

    public CommandStorage(DimensionDataStorage storage) {
        data = storage.computeIfAbsent(TYPE);
    }

    /** The stored tag (changes to it are kept but only saved with the next set), or a new empty one. */
    public synchronized CompoundTag get(Identifier id) {
        CompoundTag t = data.roots.get(id.toString());
        return t != null ? t : new CompoundTag();
    }

    public synchronized void set(Identifier id, CompoundTag tag) {
        if (tag.isEmpty()) data.roots.remove(id.toString());
        else data.roots.put(id.toString(), tag);
        data.setDirty();
    }

    public synchronized Stream<Identifier> keys() {
        return data.roots.keySet().stream().map(Identifier::parse).toList().stream();
    }
}
