/*
 * Tests Config against timber.json in the test platform's temp config dir. Config state and the
 * file are shared by every test, so each test writes or sets what it reads. load writes raw text
 * and then calls Config.load; the tests then read back both the values and the rewritten file,
 * covering defaults, clamping, the per-key comments, keys Config does not know, edits picked up by
 * pollReload and a file that fails to parse.
 */
package io.github.evmefen.vanillatimber.server;

import static org.junit.jupiter.api.Assertions.*;

import io.github.evmefen.vanillatimber.server.Config.Key;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** timber.json: load, defaults, clamping, comments, unknown keys, hand edits, a broken file. */
class ConfigTest {
    /**
     * Set once for all tests, after Timber has started.
     */
    static Path file;

    @BeforeAll
    static void platform() {
        // Timber must be started first, since the file path comes from the platform's config dir.
        Fixture.init();
        file = Config.file();
    }

    static void load(String json) throws Exception {
        Files.writeString(file, json);
        Config.load();
    }

    @Test
    void loadTakesTheFileAndPutsMissingKeysAtTheirDefaultEachUnderItsComment() throws Exception {
        // Radius is set to 30 first, so the load must reset the missing key to its default rather
        // than keep 30.
        Config.set(Key.RADIUS, 30);
        load("{\"max_logs\": 100}");
        assertEquals(100, Config.maxLogs());
        for (Key k : Key.values()) if (k != Key.MAX_LOGS) assertEquals(k.def, Config.get(k), k.json);
        String text = Files.readString(file);
        // The rewritten file puts each key under a comment giving its meaning, range and default.
        assertTrue(text.contains("\n  // Most logs in one tree; a bigger tree is left alone (only the chopped log breaks)"
                + " (16..4096, default 1024)\n  \"max_logs\": 100,\n"), text);
        // With no file, load takes every default and writes a fresh file.
        Files.delete(file);
        Config.load();
        assertEquals(1024, Config.maxLogs(), "no file: every default, and the file is written");
        assertTrue(Files.exists(file));
    }

    @Test
    void numbersAreClampedAndANonNumberGetsItsDefault() throws Exception {
        // 5 is raised to the minimum 16, 1000 lowered to 64, -3 raised to 0, and the string "many"
        // gives chops its default of 0.
        load("{\"max_logs\": 5, \"radius\": 1000, \"sneak\": -3, \"chops\": \"many\"}");
        assertEquals(16, Config.maxLogs());
        assertEquals(64, Config.radius());
        assertEquals(0, Config.get(Key.SNEAK));
        assertEquals(0, Config.get(Key.CHOPS));
        // set clamps too and returns the clamped value: 9 becomes 2, and the saved file shows it.
        assertEquals(2, Config.set(Key.SNEAK, 9));
        assertEquals(2, Config.get(Key.SNEAK));
        assertTrue(Files.readString(file).contains("\"sneak\": 2,"));
    }

    @Test
    void unknownKeysSurviveEverySave() throws Exception {
        // Unknown keys include a nested object, which must come back equal as JSON.
        String other = "{\"a\":[1,2],\"b\":\"x\"}";
        load("{\"note\": \"mine\", \"radius\": 20, \"other_mod\": " + other + "}");
        Config.set(Key.RADIUS, 21);
        // The saved file has comment lines, and broken() staying false shows the load still parsed
        // it.
        Config.load(); // the file we wrote, comments and all, reads back
        assertEquals(21, Config.radius());
        assertFalse(Config.broken());
        var saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("mine", saved.get("note").getAsString());
        assertEquals(JsonParser.parseString(other), saved.get("other_mod"));
    }

    @Test
    void aHandEditIsPickedUpByThePoll() throws Exception {
        Config.set(Key.RADIUS, 12);
        Files.writeString(file, Files.readString(file).replace("\"radius\": 12,", "\"radius\": 30,"));
        // The modified time is pushed 5 seconds ahead so the edit reads as newer than the last
        // save; the test then polls forty times.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 5000));
        for (int i = 0; i < 40; i++) Config.pollReload();
        assertEquals(30, Config.radius());
    }

    @Test
    void aBrokenFileKeepsTheLastGoodValuesAndIsLeftAlone() throws Exception {
        // After a good load of 20, a truncated file sets broken(), keeps 20 and is left as it was;
        // a later good file clears broken().
        load("{\"radius\": 20}");
        String broken = "{\"radius\": 40,";
        load(broken);
        assertTrue(Config.broken());
        assertEquals(20, Config.radius());
        assertEquals(broken, Files.readString(file), "not overwritten");
        load("{\"radius\": 40}");
        assertFalse(Config.broken());
        assertEquals(40, Config.radius());
    }
}
