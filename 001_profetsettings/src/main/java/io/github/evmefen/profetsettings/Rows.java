package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Small shared row helpers + bitmap glyph data. Glyphs are rows of
 * characters; '.' is transparent and other characters map to colours
 * through a palette.
 */
public final class Rows {
    private Rows() {}

    static final Map<Character, Integer> WHITE =
            Map.of('x', Skin.rgb(0xF2F2F4));

    /** Reset arrow. */
    static final String[] RESET = {
            "..xxxx.", ".x....x", "xxx...x", ".x....x",
            "......x", ".x...x.", "..xxx..",
    };

    /** Checkbox check mark. */
    static final String[] CHECK = {
            ".......x", "......xx", "x....xx.", "xx..xx..", ".xxxx...", "..xx....",
    };

    /** Clear-all (5 wide). */
    static final String[] CLEAR = {
            "x...x", ".x.x.", "..x..", ".x.x.", "x...x"
    };

    static final String[] DOTS = { "x.x.x" };

    /** Coffee cup; 'h' pixels form the heart. */
    static final String[] CUP = {
            "..........", ".xxxxxxx..", ".xhhxhhxxx", ".xhhhhhx.x",
            ".xxhhhxxxx", ".xxxhxxx..", "..xxxxx...",
    };
    static final Map<Character, Integer> CUP_PAL =
            Map.of('x', Skin.rgb(0xF2F2F4), 'h', Skin.rgb(0xFF5E5B));

    /** Padlock; 'k' is the keyhole. */
    static final String[] LOCK = {
            "..xxx..", ".x...x.", ".x...x.",
            "xxxxxxx", "xxxkxxx", "xxxkxxx", "xxxxxxx",
    };
    static final Map<Character, Integer> LOCK_PAL =
            Map.of('x', Skin.rgb(0xD9B84A), 'k', Skin.rgb(0x3A2D08));

    /** Bug glyph. */
    static final String[] BUG = {
            ".x...x.",
            "..xxx..",
            ".xxxxx.",
            "xx.x.xx",
            ".xxxxx.",
            "xx...xx",
            ".x...x.",
    };

    /** Word-wraps s to maxW (vanilla face) in at most maxLines lines;
     *  the last line is ellipsized (…) when words remain. */
    public static List<String> wrap(Gfx g, String s, int maxW, int maxLines) {
        List<String> out = new ArrayList<>();
        // Splits on single spaces, so consecutive spaces produce empty words.
        String[] words = s.split(" ");
        StringBuilder line = new StringBuilder();
        int i = 0;
        for (; i < words.length; i++) {
            String test = line.length() == 0 ? words[i] : line + " " + words[i];
            // Only a non-empty line breaks, so a single word wider than maxW still gets its own
            // line and is ellipsized at the end.
            if (g.vanillaWidth(test) > maxW && line.length() != 0) {
                // With maxLines 1 this breaks before any line is added. With maxLines 0 or less it
                // never matches, so the line count is not capped.
                if (out.size() == maxLines - 1) break; // out of lines: ellipsize below
                out.add(line.toString());
                line = new StringBuilder(words[i]);
            } else line = new StringBuilder(test);
        }
        if (i < words.length) {
            // Words left over: ellipsize them into the last line.
            StringBuilder rest = new StringBuilder(line);
            // Leftover words are re-joined with single spaces after the current line, then cut
            // down as one line.
            for (int j = i; j < words.length; j++) rest.append(' ').append(words[j]);
            out.add(ellipsize(g, rest.toString(), maxW));
        } else if (line.length() > 0) {
            out.add(g.vanillaWidth(line.toString()) > maxW ? ellipsize(g, line.toString(), maxW) : line.toString());
        }
        return out;
    }

    /** Trim s to fit maxW (vanilla face) and append … — never overflow. */
    public static String ellipsize(Gfx g, String s, int maxW) {
        if (g.vanillaWidth(s) <= maxW) return s;
        String e = "\u2026";
        int n = s.length();
        while (n > 0 && g.vanillaWidth(s.substring(0, n).stripTrailing() + e) > maxW) n--;
        return s.substring(0, n).stripTrailing() + e;
    }
}
