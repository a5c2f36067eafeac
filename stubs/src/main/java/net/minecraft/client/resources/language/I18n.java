// Stand-in for Minecraft's I18n: translation through the current Language, args formatted with String.format.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {}

    public static String get(String key, Object... args) {
        String s = Language.getInstance().getOrDefault(key);
        try {
            return String.format(s, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + s;
        }
    }

    public static boolean exists(String key) { return Language.getInstance().has(key); }
}
