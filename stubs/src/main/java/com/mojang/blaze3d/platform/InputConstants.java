// Stand-in for Mojang's InputConstants: GLFW key codes and the named keys ("key.keyboard.escape", "key.mouse.left").
package com.mojang.blaze3d.platform;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    private InputConstants() {}

    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_RETURN = GLFW.GLFW_KEY_ENTER;
    public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** Keyboard key names by GLFW code, from GLFW's own constant names (GLFW_KEY_LEFT_SHIFT is "left.shift"). */
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
    static {
        for (Field f : GLFW.class.getFields()) {
            if (!f.getName().startsWith("GLFW_KEY_") || f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
            String n = f.getName().substring(9).toLowerCase(Locale.ROOT).replace('_', '.');
            if (n.equals("unknown") || n.equals("last")) continue;
            try { KEY_NAMES.putIfAbsent(f.getInt(null), n); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
    }

    public record Key(Type type, int value) {
        public String getName() {
            if (type == Type.MOUSE) {
                return "key.mouse." + switch (value) { case 0 -> "left"; case 1 -> "right"; case 2 -> "middle"; default -> String.valueOf(value + 1); };
            }
            String n = KEY_NAMES.get(value);
            return n == null ? "key.keyboard.unknown" : "key.keyboard." + n;
        }

        public int getValue() { return value; }
        public Type getType() { return type; }

        /** The key's translated name; without a translation, the last parts of its name ("left shift"). */
        public Component getDisplayName() {
            String n = getName();
            String tail = n.substring(n.indexOf('.', 4) + 1).replace('.', ' ');
            return Component.translatableWithFallback(n, tail);
        }
    }

    /** The key named like {@link Key#getName}, e.g. "key.keyboard.tab"; null when there is no such key. */
    public static Key getKey(String name) {
        if (name.startsWith("key.mouse.")) {
            return switch (name.substring(10)) {
                case "left" -> new Key(Type.MOUSE, 0);
                case "right" -> new Key(Type.MOUSE, 1);
                case "middle" -> new Key(Type.MOUSE, 2);
                default -> null;
            };
        }
        String n = name.startsWith("key.keyboard.") ? name.substring(13) : name;
        for (var e : KEY_NAMES.entrySet()) if (e.getValue().equals(n)) return new Key(Type.KEYSYM, e.getKey());
        return null;
    }
}
