/*
 * Builds a demo page whose settings read and write this test's fields, so each assertion checks a
 * plain field after calling ModDef. The onChange hook counts saves. An action setting and a
 * library-flagged range sit among the groups, so the tests can show that presets, counts, reset
 * and the snapshot pass over them.
 */
package io.github.evmefen.profetsettings;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Presets, the changed count, reset and the Cancel snapshot of a mod page. */
class ModDefTest {
    boolean fast;
    int size = 5, mode, lib, saves;
    ModDef m;
    ModDef.Preset defaults, big;

    @BeforeEach
    void page() {
        Setting library = Setting.range("lib", "Lib", "", 0, 9, () -> lib, v -> lib = v, 0);
        library.library = true;
        m = new ModDef("demo", "Demo", "Demo", "1.0", "", "demo:icon.png")
                .group("One", Setting.bool("fast", "Fast", "", () -> fast, v -> fast = v, false),
                        Setting.range("size", "Size", "", 1, 10, () -> size, v -> size = v, 5))
                .group("Two", Setting.choice("mode", "Mode", "", new String[] { "a", "b", "c" }, () -> mode, v -> mode = v, 0),
                        Setting.action("go", "Go", "", "Go", s -> {}), library)
                .preset("Defaults")
                .preset("Big", "size", 9, "mode", 2);
        m.onChange = () -> saves++;
        defaults = m.presets.get(0);
        big = m.presets.get(1);
    }

    @Test
    void applyPresetSetsDefaultsThenItsValuesThenSaves() {
        fast = true;
        m.applyPreset(big);
        assertFalse(fast, "a setting the preset leaves out goes back to its default");
        assertEquals(9, size);
        assertEquals(2, mode);
        assertEquals(1, saves);
        // Defaults is checked first and fails on size 9, so Big is the match.
        assertSame(big, m.currentPreset());
    }

    @Test
    void currentPresetIsNullForValuesNoPresetHas() {
        assertSame(defaults, m.currentPreset());
        size = 6;
        assertNull(m.currentPreset());
    }

    @Test
    void changedCountAndResetAllLeaveLibrarySettingsAlone() {
        fast = true;
        mode = 1;
        lib = 4;
        // fast and mode differ from their defaults, while lib is flagged library and so is left
        // out of the count.
        assertEquals(2, m.changedCount());
        m.resetAll();
        assertFalse(fast);
        assertEquals(0, mode);
        assertEquals(4, lib, "the library's own setting is not the mod's to reset");
        assertEquals(1, saves);
        assertEquals(0, m.changedCount());
    }

    @Test
    void snapshotPutsBackTheValuesTakenAtOpen() {
        size = 7;
        // The snapshot is taken after size moved to 7, so restoring brings back 7, not the default
        // 5.
        Runnable restore = m.snapshot.get();
        m.applyPreset(big);
        fast = true;
        restore.run();
        assertFalse(fast);
        assertEquals(7, size);
        assertEquals(0, mode);
    }
}
