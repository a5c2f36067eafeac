// Stand-in for Minecraft's IdMapper: values numbered in the order they are added.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IdMapper<T> implements Iterable<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    public synchronized int add(T value) {
        Integer id = ids.get(value);
        // Adding a value twice returns its first id here; Minecraft's add assigns it a new id.
        if (id != null) return id;
        ids.put(value, values.size());
        values.add(value);
        return values.size() - 1;
    }

    public synchronized int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    public synchronized T byId(int id) {
        return id >= 0 && id < values.size() ? values.get(id) : null;
    }

    public synchronized int size() {
        return values.size();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return List.copyOf(values).iterator();
    }
}
