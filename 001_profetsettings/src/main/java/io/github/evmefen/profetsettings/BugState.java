package io.github.evmefen.profetsettings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/**
 * The last values the user typed into the bug screen, kept across sessions in
 * one json file so an unfinished report can be picked up again.
 */
final class BugState
{
    /**
     * Pretty printing keeps the draft readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Every field may be missing from an older file, so nulls are legal. */
    static final class Data
    {
        String  mod = "", title = "", what = "", steps = "", expected = "";
        /**
         * These are primitives and can never be null, so get() only repairs the strings.
         */
        boolean mods = true, logs = true;
    }

    private static Data cache;

    private BugState() {}

    static Path file()
    {
        return Minecraft.getInstance().gameDirectory.toPath()
            .resolve("config").resolve("profet_settings").resolve("bug_report.json");
    }

    /**
     * Returns the same cached object until reload(), so callers edit it in place and save() writes
     * those edits. A read failure is logged, not thrown.
     */
    static synchronized Data get()
    {
        if (cache != null) return cache;
        Data d = null;
        try
        {
            Path f = file();
            if (Files.isRegularFile(f)) d = GSON.fromJson(Files.readString(f, StandardCharsets.UTF_8), Data.class);
        }
        catch (Exception ex)
        {
            ProfetSettings.LOG.warn("Could not read the bug report draft: {}", ex.toString());
        }
        // A missing, empty or unreadable file leaves d null and falls back to the defaults.
        cache = d == null ? new Data() : d;
        // An older or hand edited file can lack a field, and a null would only surface later as a broken screen.
        if (cache.mod == null) cache.mod = "";
        if (cache.title == null) cache.title = "";
        if (cache.what == null) cache.what = "";
        if (cache.steps == null) cache.steps = "";
        if (cache.expected == null) cache.expected = "";
        return cache;
    }

    static synchronized void save()
    {
        // Saves whatever get() holds, reading the file first if nothing is cached. A failed write
        // is only logged.
        Data d = get();
        try
        {
            Path f = file();
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(d), StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            ProfetSettings.LOG.warn("Could not save the bug report draft: {}", ex.toString());
        }
    }

    /** Forget the cached values so the next {@link #get()} reads the file again. */
    static synchronized void reload()
    {
        // Edits made since the last save() are lost.
        cache = null;
    }
}
