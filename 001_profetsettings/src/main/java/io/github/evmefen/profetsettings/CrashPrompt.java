package io.github.evmefen.profetsettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/**
 * Decides whether a crash report points at a given mod, so the bug report can
 * be prefilled only for crashes that name it.
 */
final class CrashPrompt
{
    private CrashPrompt() {}

    /**
     * Whether the text names the mod: its package tree, its transformer entries,
     * inner or synthetic class names carrying its id, or its mixin config.
     */
    static boolean names(String head, String modId)
    {
        // Lowercased because head() lowercases the report. For "profet_settings" the package mark
        // becomes "io.github.evmefen.profetsettings.".
        String id = modId.toLowerCase(Locale.ROOT);
        String compact = id.replace("_", "");
        String pack = "io.github.evmefen." + compact + ".";
        String[] marks =
        {
            pack,
            pack.replace('.', '/'),
            "transformer/" + id + "@",
            id + "$",
            "$" + compact + "$",
            id + ".mixins.json",
        };
        // head() joins with '\n', so every line is tested on its own.
        for (String line : head.split("\n"))
        {
            String l = line.strip();
            // Drop the source location of a frame so only its class and method are tested.
            if (l.startsWith("at "))
            {
                int args = l.indexOf('(');
                if (args >= 0) l = l.substring(0, args);
            }
            // A single mark on any line is enough.
            for (String mark : marks) if (l.contains(mark)) return true;
        }
        return false;
    }

    /** The lowercased report up to its detailed walkthrough, without the transformer audit. */
    static String head(Path f) throws IOException
    {
        return head(Files.readAllLines(f, StandardCharsets.UTF_8));
    }

    /** The same, from lines already read. */
    static String head(List<String> lines)
    {
        StringBuilder sb = new StringBuilder();
        boolean audit = false;
        for (String l : lines)
        {
            // Nothing after the walkthrough is kept, so stack frames repeated there are not
            // scanned.
            if (l.startsWith("A detailed walkthrough of the error")) break;
            if (l.startsWith("Transformer Audit:"))
            {
                // Its classes open with the transformer package and would file the crash for whatever was mid load.
                audit = true;
                continue;
            }
            if (audit)
            {
                // Empty or indented lines belong to the audit. The first unindented line ends it
                // and is kept.
                if (l.isEmpty() || l.charAt(0) == ' ') continue;
                audit = false;
            }
            sb.append(l).append('\n');
            // Cap the amount of text scanned.
            if (sb.length() > 200_000) break;
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }
}
