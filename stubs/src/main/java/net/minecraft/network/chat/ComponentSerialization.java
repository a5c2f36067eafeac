// Stand-in for Minecraft's ComponentSerialization: text components from a string, or from a map with "text" or
// "translate" (+ "fallback") and "extra"; written back as their plain text.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T in) {
            DataResult<String> s = ops.getStringValue(in);
            if (s.isSuccess()) return s.map(Component::literal);
            return ops.getMap(in).flatMap(m -> fromMap(ops, m));
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component c) {
            return DataResult.success(ops.createString(c.getString()));
        }
    };

    private ComponentSerialization() {}

    /**
     * Style keys such as color and bold are not read here, unlike the game's codec.
     */
    private static <T> DataResult<Component> fromMap(DynamicOps<T> ops, Map<String, T> m) {
        MutableComponent out;
        if (m.containsKey("text")) {
            DataResult<String> t = ops.getStringValue(m.get("text"));
            if (t.isError()) return DataResult.error(() -> "Bad text: " + m.get("text"));
            out = Component.literal(t.getOrThrow());
        } else if (m.containsKey("translate")) {
            String key = ops.getStringValue(m.get("translate")).result().orElse("");
            String fallback = m.containsKey("fallback") ? ops.getStringValue(m.get("fallback")).result().orElse(null) : null;
            out = fallback == null ? Component.translatable(key) : Component.translatableWithFallback(key, fallback);
        } else {
            return DataResult.error(() -> "Not a text component: " + m);
        }
        if (m.containsKey("extra")) {
            var extra = ops.getStream(m.get("extra"));
            if (extra.isSuccess()) for (T t : extra.getOrThrow().toList()) {
                DataResult<Component> c = CODEC.parse(ops, t);
                if (c.isError()) return c;
                out.append(c.getOrThrow());
            }
        }
        return DataResult.success(out);
    }
}
