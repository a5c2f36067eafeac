// Stand-in for Minecraft's Registry: ids to values in registration order, numeric ids, and tags read from
// data/<ns>/tags/<registry>/<path>.json on the class path (see TagLoader).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final List<T> byNum = new ArrayList<>();
    private final Map<T, Integer> nums = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new ConcurrentHashMap<>();

    /** A registry; {@code defaultId} (nullable) is what {@link #getKey} and {@link #getValue} fall back to. */
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        synchronized (registry) {
            // There is no frozen check: Minecraft refuses registration once its registries are
            // frozen, while this stub accepts it at any time.
            if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + registry.key.identifier());
            registry.byId.put(id, value);
            registry.byValue.put(value, id);
            registry.nums.put(value, registry.byNum.size());
            registry.byNum.add(value);
        }
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }

    /** The value's id; the default id (or null) for a value not in this registry. */
    public Identifier getKey(T value) {
        Bootstrap.bootStrap();
        Identifier id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Bootstrap.bootStrap();
        Identifier id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }

    /** The value for the id; the default value (or null) when absent. */
    public T getValue(Identifier id) {
        Bootstrap.bootStrap();
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    public T getValue(ResourceKey<T> k) {
        return getValue(k.identifier());
    }

    public Optional<T> getOptional(Identifier id) {
        Bootstrap.bootStrap();
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    public boolean containsKey(Identifier id) {
        Bootstrap.bootStrap();
        return byId.containsKey(id);
    }

    public int getId(T value) {
        Bootstrap.bootStrap();
        Integer n = nums.get(value);
        return n == null ? -1 : n;
    }

    public T byId(int id) {
        Bootstrap.bootStrap();
        // Out-of-range ids give null even in a registry with a default; Minecraft's defaulted
        // registries return the default value instead.
        return id >= 0 && id < byNum.size() ? byNum.get(id) : null;
    }

    public Set<Identifier> keySet() {
        Bootstrap.bootStrap();
        return Collections.unmodifiableSet(byId.keySet());
    }

    public int size() {
        Bootstrap.bootStrap();
        return byNum.size();
    }

    public Stream<T> stream() {
        Bootstrap.bootStrap();
        return List.copyOf(byNum).stream();
    }

    @Override
    public Iterator<T> iterator() {
        Bootstrap.bootStrap();
        return List.copyOf(byNum).iterator();
    }

    public Holder<T> wrapAsHolder(T value) {
        Bootstrap.bootStrap();
        Identifier id = byValue.get(value);
        return id == null ? Holder.direct(value) : new Holder.Reference<>(ResourceKey.create(key, id), value);
    }

    /** The values of a tag, loaded on first use from the current data resources. */
    public Set<T> getTagValues(TagKey<T> tag) {
        Bootstrap.bootStrap();
        return tags.computeIfAbsent(tag, t -> {
            Set<T> out = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Identifier id : TagLoader.entries(key, t.location())) {
                T v = byId.get(id);
                if (v != null) out.add(v);
            }
            return Collections.unmodifiableSet(out);
        });
    }

    public boolean isIn(TagKey<T> tag, T value) {
        return getTagValues(tag).contains(value);
    }

    /** Forgets the loaded tags (after a data reload). */
    public void resetTags() {
        tags.clear();
    }

    /** Values by their id string ("minecraft:oak_log"). */
    public Codec<T> byNameCodec() {
        return Codec.STRING.comapFlatMap(s -> {
            Identifier id = Identifier.tryParse(s);
            T v = id == null ? null : getOptional(id).orElse(null);
            return v == null ? DataResult.error(() -> "Unknown registry key in " + key.identifier() + ": " + s) : DataResult.success(v);
        }, v -> String.valueOf(getKey(v)));
    }
}
