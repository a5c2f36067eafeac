// Stand-in for Minecraft's Component: literal or translatable text with a style and siblings.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text, translated, without siblings. */
    String ownText();

    /** The whole text, translated, siblings included. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((s, t) -> sb.append(t), Style.EMPTY);
        return sb.toString();
    }

    /** Hands each run of text to {@code out} with its effective style (parents' styles merged in). */
    default void visit(BiConsumer<Style, String> out, Style parent) {
        Style s = getStyle().applyTo(parent);
        String own = ownText();
        if (!own.isEmpty()) out.accept(s, own);
        for (Component c : getSiblings()) c.visit(out, s);
    }

    default MutableComponent copy() {
        MutableComponent m = plainCopy().setStyle(getStyle());
        for (Component c : getSiblings()) m.append(c.copy());
        return m;
    }

    MutableComponent plainCopy();

    static MutableComponent literal(String text) { return MutableComponent.literal(text); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.translatable(key, null, args); }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.translatable(key, fallback, args);
    }
}
