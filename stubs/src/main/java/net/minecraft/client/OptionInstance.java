// Stand-in for Minecraft's OptionInstance: one option's caption, value set, current value and tooltip; set()
// keeps a valid changed value and hands it to the option's listener. A widget shows toString(value) and
// steps through values() (Enum: the list in order; IntRange: a slider over the range).
package net.minecraft.client;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class OptionInstance<T> {
    private final Component caption;
    private final TooltipSupplier<T> tooltip;
    private final CaptionBasedToString<T> toString;
    private final @Nullable ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    /** A bare option holding a value (no caption, any value valid). */
    public OptionInstance(T initial) {
        this("", v -> null, (c, v) -> Component.literal(String.valueOf(v)), null, initial, v -> {});
    }

    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
                          @Nullable ValueSet<T> values, T initial, Consumer<T> onValueUpdate) {
        this.caption = Component.translatable(captionKey);
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = initial;
        this.onValueUpdate = onValueUpdate;
    }

    public static OptionInstance<Boolean> createBoolean(String captionKey, TooltipSupplier<Boolean> tooltip, boolean initial,
                                                        Consumer<Boolean> onValueUpdate) {
        return new OptionInstance<>(captionKey, tooltip,
                (c, v) -> CommonComponents.optionNameValue(c, v ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF),
                new Enum<>(List.of(Boolean.TRUE, Boolean.FALSE), Codec.BOOL), initial, onValueUpdate);
    }

    public static <T> TooltipSupplier<T> cachedConstantTooltip(Component text) {
        Tooltip t = Tooltip.create(text);
        return v -> t;
    }

    public T get() { return value; }

    public void set(T v) {
        // An invalid value is simply ignored here and the current one stays, whereas Minecraft's
        // OptionInstance logs it and stores the initial value instead; this stub also calls the
        // listener on every change, while the game skips the listener until the client is running.
        if (values != null && values.validateValue(v).isEmpty()) return;
        if (v.equals(value)) return;
        value = v;
        onValueUpdate.accept(v);
    }

    public Component caption() { return caption; }
    public @Nullable ValueSet<T> values() { return values; }
    public @Nullable Tooltip tooltip() { return tooltip.apply(value); }
    public Component toString(T v) { return toString.toString(caption, v); }

    @FunctionalInterface
    public interface TooltipSupplier<T> {
        @Nullable Tooltip apply(T value);
    }

    @FunctionalInterface
    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    public interface ValueSet<T> {
        Optional<T> validateValue(T value);
    }

    /** A cycle through the listed values. */
    public record Enum<T>(List<T> values, Codec<T> codec) implements ValueSet<T> {
        @Override public Optional<T> validateValue(T value) { return values.contains(value) ? Optional.of(value) : Optional.empty(); }
    }

    /** A slider over whole numbers. */
    public record IntRange(int minInclusive, int maxInclusive, boolean applyValueImmediately) implements ValueSet<Integer> {
        @Override public Optional<Integer> validateValue(Integer value) {
            return value >= minInclusive && value <= maxInclusive ? Optional.of(value) : Optional.empty();
        }
    }
}
