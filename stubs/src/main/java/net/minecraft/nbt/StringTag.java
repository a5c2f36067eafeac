// Stand-in for Minecraft's StringTag: one string.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String v) {
        return new StringTag(v);
    }

    public byte getId() {
        return TAG_STRING;
    }

    public Tag copy() {
        return this;
    }

    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public Optional<String> asString() {
        return Optional.of(value);
    }

    /** Quoted, with quotes and backslashes escaped. */
    public static String quoteAndEscape(String s) {
        // Double quotes are always used here, unlike the game's StringTag, which can pick single
        // quotes when the text holds double quotes.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @Override
    public String toString() {
        return quoteAndEscape(value);
    }
}
