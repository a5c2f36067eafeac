// Stand-in for Minecraft's MutableComponent: the one concrete component, literal or translatable.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;          // literal text, or null when translatable
    private final String key, fallback;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text; this.key = key; this.fallback = fallback; this.args = args;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, null, new Object[0]); }

    static MutableComponent translatable(String key, String fallback, Object[] args) {
        return new MutableComponent(null, key, fallback, args);
    }

    /** The translation key, or null for literal text. */
    public String getKey() { return key; }

    @Override public String ownText() {
        if (text != null) return text;
        String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        // %s and %n$s take the arguments in turn or by number; %% is a percent sign.
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if (m.group(2).equals("%")) rep = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An out-of-range index gives empty text here, while the game's translatable
                // contents then show the whole pattern unformatted.
                Object a = i >= 0 && i < args.length ? args[i] : "";
                // Component arguments are flattened to plain text, so their styles are lost,
                // unlike the game, which keeps them as styled parts.
                rep = a instanceof Component c ? c.getString() : String.valueOf(a);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    @Override public MutableComponent plainCopy() { return new MutableComponent(text, key, fallback, args); }

    public MutableComponent setStyle(Style s) { style = s; return this; }

    public MutableComponent append(Component c) { siblings.add(c); return this; }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    /** Fills in what this component's style leaves unset from {@code s}. */
    public MutableComponent withStyle(Style s) { style = style.applyTo(s); return this; }

    public MutableComponent withStyle(UnaryOperator<Style> f) { style = f.apply(style); return this; }

    public MutableComponent withStyle(ChatFormatting... formats) { style = style.applyFormats(formats); return this; }

    public MutableComponent withColor(int rgb) { style = style.withColor(rgb); return this; }

    @Override public String toString() { return getString(); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && java.util.Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return java.util.Objects.hash(text, key, style, siblings); }
}
