// Stand-in for Minecraft's ObjectiveCriteria: what drives an objective (dummy, trigger).
package net.minecraft.world.scores.criteria;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectiveCriteria {
    private static final Map<String, ObjectiveCriteria> BY_NAME = new ConcurrentHashMap<>();
    public static final ObjectiveCriteria DUMMY = register("dummy", false);
    public static final ObjectiveCriteria TRIGGER = register("trigger", false);

    private final String name;
    private final boolean readOnly;

    private ObjectiveCriteria(String name, boolean readOnly) {
        this.name = name;
        this.readOnly = readOnly;
    }

    private static ObjectiveCriteria register(String name, boolean readOnly) {
        ObjectiveCriteria c = new ObjectiveCriteria(name, readOnly);
        BY_NAME.put(name, c);
        return c;
    }

    /**
     * Only dummy and trigger are known here. Vanilla also resolves its other built-in criteria and
     * stat names written as type:stat.
     */
    public static Optional<ObjectiveCriteria> byName(String name) {
        return Optional.ofNullable(BY_NAME.get(name));
    }

    public String getName() { return name; }
    public RenderType getDefaultRenderType() { return RenderType.INTEGER; }

    public enum RenderType {
        INTEGER("integer"), HEARTS("hearts");

        private final String id;

        RenderType(String id) {
            this.id = id;
        }

        public String getId() { return id; }
    }
}
