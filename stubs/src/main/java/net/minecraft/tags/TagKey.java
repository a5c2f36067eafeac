// Stand-in for Minecraft's TagKey: a registry and a tag id.
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        // Returns a new record on each call; vanilla interns tag keys, so equal keys there are
        // also the same object, while here only equals holds.
        return new TagKey<>(registry, location);
    }

    /** "ns:path" */
    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Codec.STRING.comapFlatMap(s -> {
            Identifier id = Identifier.tryParse(s);
            return id == null ? DataResult.error(() -> "Not a tag id: " + s) : DataResult.success(create(registry, id));
        }, t -> t.location().toString());
    }

    /** "#ns:path" */
    public static <T> Codec<TagKey<T>> hashedCodec(ResourceKey<? extends Registry<T>> registry) {
        return Codec.STRING.comapFlatMap(s -> {
            Identifier id = s.startsWith("#") ? Identifier.tryParse(s.substring(1)) : null;
            return id == null ? DataResult.error(() -> "Not a tag id: " + s) : DataResult.success(create(registry, id));
        }, t -> "#" + t.location());
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.identifier() + " / " + location + "]";
    }
}
