// Stand-in for Mojang's InputConstants: GLFW key codes and the named keys ("key.keyboard.escape", "key.mouse.left").
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

public final class InputConstants {
    private InputConstants() {}

    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_RETURN = GLFW.GLFW_KEY_ENTER;
    public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** Keyboard key names by GLFW code, from GLFW's own constant names (GLFW_KEY_LEFT_SHIFT is "left.shift"). */
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
    static { // read from GLFW's class file: initializing GLFW would load its native library
        try (InputStream in = GLFW.class.getResourceAsStream("GLFW.class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override public FieldVisitor visitField(int access, String name, String desc, String sig, Object value) {
                    String n = name.startsWith("GLFW_KEY_") ? name.substring(9).toLowerCase(Locale.ROOT).replace('_', '.') : "unknown";
                    if (value instanceof Integer v && !n.equals("unknown") && !n.equals("last")) KEY_NAMES.putIfAbsent(v, n);
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) { throw new UncheckedIOException(e); }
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
        // An unknown name gives null in this stub, unlike Minecraft, which throws
        // IllegalArgumentException.
        return null;
    }
}
