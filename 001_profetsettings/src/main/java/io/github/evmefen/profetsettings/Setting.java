package io.github.evmefen.profetsettings;

import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;

/**
 * One setting in a mod's page: kind, backing accessors, label and
 * description. get/set are plain suppliers/consumers so a mod wires its
 * config with no glue.
 */
public final class Setting {
    public enum Kind { BOOL, RANGE, CHOICE, ACTION }

    public final String key;
    public final Kind kind;
    public final String label;
    public final String desc;

    // Backing accessors. getBool/getInt cast for typed reads;
    // put(Object) routes the untyped widget value through set().
    // ACTION settings read null and ignore writes.
    public final Supplier<Object> get;
    public final Consumer<Object> set;
    public final Object def;      // default used by reset()
    public int min, max;          // RANGE bounds
    public String[] options = new String[0];   // CHOICE labels

    boolean library;
    /**
     * By default the readout is the raw integer.
     */
    public IntFunction<String> format = v -> Integer.toString(v);    // RANGE readout formatter
    public String preview;

    // ACTION payload.
    public String buttonLabel = "";
    public Consumer<Screen> onPress = s -> {};

    private Setting(String key, Kind kind, String label, String desc,
                    Supplier<Object> get, Consumer<Object> set, Object def) {
        this.key = key; this.kind = kind; this.label = label; this.desc = desc;
        this.get = get; this.set = set; this.def = def;
    }
    public static Setting bool(String key, String label, String desc, Supplier<Boolean> get, Consumer<Boolean> set, boolean def) {
        // The set lambda casts, so put() with a value of the wrong type throws ClassCastException.
        return new Setting(key, Kind.BOOL, label, desc, get::get, (Object v) -> set.accept((Boolean) v), def);
    }
    public static Setting range(String key, String label, String desc, int min, int max, Supplier<Integer> get, Consumer<Integer> set, int def) {
        Setting s = new Setting(key, Kind.RANGE, label, desc, get::get, (Object v) -> set.accept((Integer) v), def);
        // min and max are stored as given; they are not checked against each other or against def.
        s.min = min; s.max = max;
        return s;
    }
    public static Setting choice(String key, String label, String desc, String[] options, Supplier<Integer> get, Consumer<Integer> set, int def) {
        Setting s = new Setting(key, Kind.CHOICE, label, desc, get::get, (Object v) -> set.accept((Integer) v), def);
        // The array is kept by reference, so later changes to it show up in the choice labels.
        s.options = options;
        return s;
    }
    /** A push-button row (runs an action rather than storing a setting).
     *  It reads null, ignores writes and never counts as changed. */
    public static Setting action(String key, String label, String desc, String buttonLabel, Consumer<Screen> onPress) {
        // def is null. changed() tests kind before calling equals, so this null is never
        // dereferenced there.
        Setting s = new Setting(key, Setting.Kind.ACTION, label, desc, () -> null, (Object v) -> {}, null);
        s.buttonLabel = buttonLabel;
        s.onPress = onPress;
        return s;
    }

    /** Chainable: set the preview kind for this setting. */
    public Setting preview(String kind) { this.preview = kind; return this; }
    /** Wire a custom readout formatter. */
    public Setting format(IntFunction<String> f) { this.format = f; return this; }

    /** Does this row differ from its default? ACTION rows are never changed. */
    public boolean changed() {
        // Compares the boxed values with equals, so any Integer 5 equals a default of 5. A
        // non-ACTION getter that returns null throws here.
        return kind != Kind.ACTION && !get.get().equals(def);
    }

    /** Typed read helpers (safe only when kind matches). */
    public boolean getBool() { return (Boolean) get.get(); }
    /**
     * Used for both RANGE and CHOICE; for CHOICE the value is the option index.
     */
    public int getInt() { return (Integer) get.get(); }

    /** Untyped write for the generic widget path. */
    public void put(Object v) { set.accept(v); }

    /**
     * On an ACTION row this passes null to a no-op consumer.
     */
    public void reset() { set.accept(def); }
}
