// Stand-in for Minecraft's TagParser: SNBT text ({k:v}, [..], quoted or plain strings, numbers with b/s/l/f/d
// suffixes, true/false) to tags, for /data. No typed arrays.
package net.minecraft.nbt;

public final class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) {
        this.s = s;
    }

    public static CompoundTag parseCompoundFully(String text) {
        TagParser p = new TagParser(text);
        Tag t = p.value();
        p.skip();
        // Bad input throws IllegalArgumentException here, where the game's parser throws
        // Brigadier's CommandSyntaxException.
        if (!(t instanceof CompoundTag c) || p.i < text.length()) throw new IllegalArgumentException("Expected a compound at: " + text.substring(Math.min(p.i, text.length())));
        return c;
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private boolean eat(char c) {
        skip();
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!eat(c)) throw new IllegalArgumentException("Expected '" + c + "' at: " + s.substring(Math.min(i, s.length())));
    }

    private String word() {
        skip();
        if (i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
            char q = s.charAt(i++);
            StringBuilder b = new StringBuilder();
            for (; i < s.length() && s.charAt(i) != q; i++) b.append(s.charAt(i) == '\\' && i + 1 < s.length() ? s.charAt(++i) : s.charAt(i));
            expect(q);
            return b.toString();
        }
        int start = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "._+-".indexOf(s.charAt(i)) >= 0)) i++;
        if (i == start) throw new IllegalArgumentException("Expected a value at: " + s.substring(i));
        return s.substring(start, i);
    }

    private Tag value() {
        if (eat('{')) {
            CompoundTag c = new CompoundTag();
            if (eat('}')) return c;
            do {
                String k = word();
                expect(':');
                c.put(k, value());
            } while (eat(','));
            expect('}');
            return c;
        }
        if (eat('[')) {
            ListTag l = new ListTag();
            if (eat(']')) return l;
            do l.add(value()); while (eat(','));
            expect(']');
            return l;
        }
        skip();
        boolean quoted = i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'');
        String w = word();
        if (quoted) return StringTag.valueOf(w);
        if (w.equals("true") || w.equals("false")) return ByteTag.valueOf(w.equals("true"));
        try {
            char end = Character.toLowerCase(w.charAt(w.length() - 1));
            String n = w.substring(0, w.length() - 1);
            switch (end) {
                case 'b': return ByteTag.valueOf(Byte.parseByte(n));
                case 's': return ShortTag.valueOf(Short.parseShort(n));
                case 'l': return LongTag.valueOf(Long.parseLong(n));
                case 'f': return FloatTag.valueOf(Float.parseFloat(n));
                case 'd': return DoubleTag.valueOf(Double.parseDouble(n));
                default: return w.contains(".") ? DoubleTag.valueOf(Double.parseDouble(w)) : IntTag.valueOf(Integer.parseInt(w));
            }
        } catch (NumberFormatException e) {
            return StringTag.valueOf(w);
        }
    }
}
