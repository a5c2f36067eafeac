package io.github.evmefen.profetsettings;

import com.mojang.blaze3d.systems.DeviceInfo;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

/**
 * Builds a pre filled GitHub issue from a specs dump: mod/loader/MC/Java/OS info, the GPU, a
 * list of installed mods, an optional per mod line ({@code ModDef.diagnostics}), any setting
 * the player has changed from its default, recent log errors and the latest crash report.
 *
 * <p>Everything here is read in {@link #collect}; {@link #buildReport} is then a pure function
 * of that {@link Snapshot} and the form input.</p>
 *
 * <p>The body is sized against a length ceiling for {@code /issues/new} URLs. When a full
 * report would exceed it, log lines, crash lines and the mod list are shrunk until it fits,
 * and the body carries a note that it was trimmed.</p>
 */
public final class BugDiagnostics {

    /** Bytes read from the end of a log or crash file. */
    private static final int MAX_LOG_BYTES = 512 * 1024;
    /** Most log lines shipped. */
    private static final int MAX_LOG_LINES = 25;
    /** Ceiling for a whole {@code /issues/new} URL. */
    private static final int MAX_URL_LEN = 7200;
    /** Most crash lines shipped. */
    private static final int MAX_CRASH_LINES = 40;
    /** Only crashes from the last day get offered. */
    private static final long CRASH_MAX_AGE_MS = 24L * 60 * 60 * 1000;
    /** IPv4 literals ({@code host:port}, {@code to IP}, after {@code /} or {@code @}), a crude PII scrubber. */
    private static final Pattern IPV4 = Pattern.compile(
            "(?:(?<=/)|(?<=\\bto )|(?<=@))(?:\\d{1,3}\\.){3}\\d{1,3}"
                    + "|(?<![\\w.])(?:\\d{1,3}\\.){3}\\d{1,3}(?=:\\d{2,5}\\b)");

    /** Rendering related mods, named with their version in the renderer summary. */
    private static final Set<String> RENDERER_IDS = Set.of(
            "sodium", "embeddium", "rubidium", "iris", "oculus", "immediatelyfast", "entityculling");

    private BugDiagnostics() {}

    /**
     * The dumped data, collected once. {@code mods} leaves out {@code java}, {@code minecraft}
     * and {@code mixinextras}; with fabric-api installed, its {@code fabric-*} modules are only
     * counted (see {@code collapsedFabricModules}). {@code modExtra} is the trimmed
     * {@code ModDef.diagnostics} string, empty when the mod provides none.
     */
    public record Snapshot(String modId, String modName, String modVersion, String issuesRepo,
                           String mcVersion, String loaderName, String loaderVersion,
                           String os, String javaVersion, String gpu, String rendererSummary,
                           List<String> mods, int collapsedFabricModules, String modExtra,
                           List<String> settings, List<String> logLines,
                           String crashName, List<String> crashLines) {

        public String loaderDisplay() {
            // Leaves out the version when the loader reports none, avoiding a trailing space.
            return loaderVersion.isEmpty() ? loaderName : loaderName + " " + loaderVersion;
        }

        /** One segment line summarising what a toggle configuration would ship. */
        public String summaryLine(boolean includeMods, boolean includeLogs) {
            List<String> parts = new ArrayList<>();
            parts.add("MC " + mcVersion);
            parts.add(loaderDisplay());
            if (includeMods) {
                parts.add(mods.size() + " mods");
                if (!rendererSummary.isEmpty()) parts.add(rendererSummary);
            }
            if (!settings.isEmpty()) parts.add(settings.size() + " changed settings");
            if (includeLogs) {
                parts.add(logLines.isEmpty() ? "0 log errors" : logLines.size() + " log lines");
                if (!crashLines.isEmpty()) parts.add("crash");
            }
            return String.join(" \u00b7 ", parts);
        }
    }

    /**
     * The output: the generated {@code title}, the untrimmed body for the chosen toggles
     * ({@code fullBody}), the {@code githubUrl} built from a body that fits the URL ceiling,
     * and whether that URL body was trimmed.
     */
    public record Report(String title, String fullBody, String githubUrl, boolean trimmed) {}

    /**
     * Snapshot the current state: mod id/name/version (incl. the {@code diagnostics}
     * contribution), Minecraft version, loader, OS, Java, GPU, the rendering mods/shader pack,
     * all declared settings that differ from their default, recent log errors and the newest crash.
     */
    public static Snapshot collect(ModDef mod) {
        ProfetSettings.EnvInfo env = ProfetSettings.env();
        String mcVer = SharedConstants.getCurrentVersion().name();
        String os = System.getProperty("os.name", "") + " " + System.getProperty("os.arch", "")
                + " (" + System.getProperty("os.version", "") + ")";
        String javaVer = System.getProperty("java.version", "");
        String gpu = readGpu();

        List<ProfetSettings.ModEntry> rawMods = env.mods();
        // Checked over all mods before the loop, so collapsing doesn't depend on whether
        // fabric-api sorts before its modules.
        boolean hasFabricApi = rawMods.stream().anyMatch(m -> m.id().equals("fabric-api"));
        List<String> modList = new ArrayList<>();
        List<String> rendererBits = new ArrayList<>();
        int collapsed = 0;
        List<ProfetSettings.ModEntry> sorted = new ArrayList<>(rawMods);
        // Sorting by id keeps the list order stable between reports.
        sorted.sort(Comparator.comparing(ProfetSettings.ModEntry::id));
        boolean hasIris = false;
        for (ProfetSettings.ModEntry m : sorted) {
            String id = m.id();
            if (id.equals("java") || id.equals("minecraft") || id.equals("mixinextras")) continue;
            // Only then is Iris queried by reflection for a shader pack.
            if (id.equals("iris") || id.equals("oculus")) hasIris = true;
            if (RENDERER_IDS.contains(id)) rendererBits.add(m.name() + " " + m.version());
            // With fabric-api present, its fabric-* modules are counted instead of listed
            // (fabric-api itself and fabric-language-kotlin stay listed).
            if (hasFabricApi && id.startsWith("fabric-") && !id.equals("fabric-api")
                    && !id.equals("fabric-language-kotlin")) {
                collapsed++;
                continue;
            }
            modList.add(id + " (" + m.version() + ")");
        }
        String shaderPack = hasIris ? readShaderPack() : "";
        if (!shaderPack.isEmpty()) rendererBits.add("Shader: " + shaderPack);
        String rendererSummary = String.join(", ", rendererBits);

        String extra = "";
        // A null result or any throw from the mod's diagnostics supplier leaves the extra line
        // empty.
        try {
            String raw = mod.diagnostics.get();
            if (raw != null) extra = raw.trim();
        } catch (Throwable ignored) {}

        List<String> settings = new ArrayList<>();
        for (Setting s : mod.all()) {
            // A setting whose getter or formatting throws is left out instead of failing the whole
            // snapshot.
            try {
                if (s.changed())
                    settings.add(s.key + " = " + show(s, s.get.get()) + " (default " + show(s, s.def) + ")");
            } catch (Throwable ignored) {
            }
        }

        List<String> logs = readRecentLogErrors();
        Path crash = newestCrash();
        List<String> crashLines = crash == null ? List.of() : readCrash(crash);
        String crashName = "";
        // A crash file without a Description or Time line yields no lines and is treated as no
        // crash.
        if (crash != null && !crashLines.isEmpty()) {
            crashName = crash.getFileName().toString();
            // Only the head of the crash report is checked for the mod id.
            try {
                // If the head can't be read, the name stays without the note.
                if (!CrashPrompt.names(CrashPrompt.head(crash), mod.id))
                    crashName += " (does not name " + mod.name + ")";
            } catch (IOException ignored) {}
        }

        // An empty version becomes "unknown", which buildReport leaves out of the title.
        return new Snapshot(mod.id, mod.name, mod.version.isEmpty() ? "unknown" : mod.version,
                mod.issuesRepo, mcVer, env.loaderName(), env.loaderVersion(), os.trim(),
                javaVer, gpu, rendererSummary, modList, collapsed, extra, settings, logs,
                crashName, crashLines);
    }

    /**
     * Builds a report from the snapshot, given the user's title, description, and the two
     * consent toggles ({@code includeMods} for the installed-mod list, {@code includeLogs} for
     * the log and crash sections). {@code fullBody} always holds the untrimmed body. When its URL
     * exceeds {@link #MAX_URL_LEN}, log lines, crash lines, and the mod list are shrunk stage by
     * stage for {@code githubUrl}, and {@code trimmed} is set.
     */
    public static Report buildReport(Snapshot snap, String rawTitle, String rawDesc,
                                     boolean includeMods, boolean includeLogs) {
        String desc = rawDesc == null ? "" : rawDesc.trim();
        String title = rawTitle == null ? "" : rawTitle.trim();
        if (title.isEmpty()) {
            if (desc.isEmpty()) {
                title = "Bug report";
            } else {
                // Titles default to the first line of the description. A line over 72 chars is cut
                // to its first 69 chars, trailing spaces trimmed, plus "...". An 80-char line
                // becomes at most 72 chars.
                String first = desc.split("\\R", 2)[0].trim();
                title = first.length() > 72 ? first.substring(0, 69).trim() + "..." : first;
            }
        }
        // Prefix with the mod version, unless the title already starts with a bracket.
        if (!snap.modVersion().isEmpty() && !snap.modVersion().equals("unknown")
                && !title.startsWith("["))
            title = "[" + snap.modVersion() + "] " + title;

        String fullBody = formatBody(snap, desc, includeMods, includeLogs,
                snap.mods(), snap.logLines(), snap.crashLines(), false);
        String url = buildUrl(snap.issuesRepo(), title, fullBody);
        // The length is measured on the encoded URL, where each non-ASCII char expands to several
        // %XX triples.
        if (url.length() <= MAX_URL_LEN)
            return new Report(title, fullBody, url, false);

        // Too long: shrink log and crash sections until the URL fits; fullBody stays untrimmed.
        List<String> logs = new ArrayList<>(snap.logLines());
        List<String> crash = snap.crashLines();
        List<String> crashHead = crash.size() > 12 ? crash.subList(0, 12) : crash;
        // Each pair is {most recent log lines kept, crash lines}. Any nonzero second value means
        // the 12-line crash head. The first stage keeps all 25 possible log lines and only
        // shortens the crash section.
        int[][] steps = {{25, 12}, {10, 12}, {10, 0}, {4, 0}, {0, 0}};
        for (int[] step : steps) {
            int limit = step[0];
            // Takes lines from the end, so the most recent log lines survive.
            List<String> subLogs = limit == 0 ? List.of()
                    : logs.subList(Math.max(0, logs.size() - limit), logs.size());
            List<String> subCrash = step[1] == 0 ? List.of() : crashHead;
            String candidate = formatBody(snap, desc, includeMods, includeLogs,
                    snap.mods(), subLogs, subCrash, true);
            String u = buildUrl(snap.issuesRepo(), title, candidate);
            if (u.length() <= MAX_URL_LEN)
                return new Report(title, fullBody, u, true);
        }
        // Still too long: drop logs and shorten the mod list; if even that doesn't fit, drop the
        // mod list too.
        List<String> shortMods = snap.mods().size() > 15 ? snap.mods().subList(0, 15) : snap.mods();
        String candidate = formatBody(snap, desc, includeMods, false, shortMods, List.of(), List.of(), true);
        String u = buildUrl(snap.issuesRepo(), title, candidate);
        if (u.length() > MAX_URL_LEN) {
            // Last resort: no mods, logs or crash. The result is returned whatever its length.
            candidate = formatBody(snap, desc, false, false, List.of(), List.of(), List.of(), true);
            u = buildUrl(snap.issuesRepo(), title, candidate);
        }
        return new Report(title, fullBody, u, true);
    }

    private static String formatBody(Snapshot snap, String desc, boolean includeMods, boolean includeLogs,
                                     List<String> mods, List<String> logLines, List<String> crashLines,
                                     boolean trimmedNotice) {
        StringBuilder sb = new StringBuilder();
        sb.append("## Description\n");
        sb.append(desc.isEmpty() ? "_Please describe what happened and how to reproduce it._" : desc);
        sb.append("\n\n## Environment\n");
        sb.append("- **Mod:** ").append(snap.modName()).append(" `").append(snap.modVersion()).append("`\n");
        sb.append("- **Minecraft:** `").append(snap.mcVersion()).append("`\n");
        sb.append("- **Loader:** `").append(snap.loaderDisplay()).append("`\n");
        sb.append("- **OS / Java:** `").append(snap.os())
                .append("` \u00b7 Java `").append(snap.javaVersion()).append("`\n");
        if (!snap.gpu().isEmpty())
            sb.append("- **GPU:** `").append(snap.gpu()).append("`\n");
        if (includeMods && !snap.rendererSummary().isEmpty())
            sb.append("- **Renderer / Shaders:** ").append(snap.rendererSummary()).append("\n");
        if (!snap.modExtra().isEmpty())
            sb.append("- **Mod Info:** ").append(snap.modExtra()).append("\n");
        sb.append("\n## Settings\n");
        if (snap.settings().isEmpty()) {
            sb.append("All ").append(snap.modName()).append(" settings on their defaults.\n");
        } else {
            sb.append("Changed from default:\n");
            for (String s : snap.settings()) sb.append("- `").append(s).append("`\n");
        }
        if (includeMods && !mods.isEmpty()) {
            // The list can be SHORTER than the true total (the URL-fit path passes a shortened
            // subset), so both count and more line derive from the full list, not mods.size().
            int total = snap.mods().size();
            sb.append("\n<details>\n<summary>Installed mods (").append(total);
            // Collapsed fabric-* modules appear only in the count, never as list entries.
            if (snap.collapsedFabricModules() > 0)
                sb.append(" + ").append(snap.collapsedFabricModules()).append(" fabric-*");
            sb.append(")</summary>\n\n");
            for (String m : mods) sb.append("- ").append(m).append('\n');
            if (mods.size() < total)
                sb.append("- _...and ").append(total - mods.size()).append(" more_\n");
            sb.append("\n</details>\n");
        }
        if (includeLogs && !logLines.isEmpty()) {
            sb.append("\n<details>\n<summary>Recent log warnings / errors (")
                    .append(logLines.size()).append(")</summary>\n\n```log\n");
            for (String l : logLines) sb.append(l).append('\n');
            sb.append("```\n</details>\n");
        }
        if (includeLogs && !crashLines.isEmpty()) {
            sb.append("\n<details>\n<summary>Latest crash report: ").append(snap.crashName());
            // Marks the crash section as partial when the URL-fit path passed only the head.
            if (crashLines.size() < snap.crashLines().size())
                sb.append(" (first ").append(crashLines.size()).append(" lines)");
            sb.append("</summary>\n\n```\n");
            for (String l : crashLines) sb.append(l).append('\n');
            sb.append("```\n</details>\n");
        }
        if (trimmedNotice)
            sb.append("\n> _Note: Diagnostics were trimmed to fit the browser URL. ")
                    .append("The full report has been copied to your clipboard \u2014 paste it here if helpful._\n");
        return sb.toString();
    }

    private static String buildUrl(String repo, String title, String body) {
        // The repo is inserted as is; only title and body are encoded.
        return "https://github.com/" + repo + "/issues/new?title=" + enc(title)
                + "&body=" + enc(body) + "&labels=bug";
    }

    /** Percent encode for a URL segment: UTF-8, with spaces as {@code %20} (not {@code +}). */
    private static String enc(String s) {
        // URLEncoder does form encoding, turning spaces into "+". A literal "+" is already %2B, so
        // this replace only affects spaces.
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** GPU line via Mojang's device info ({@code name (backend, driver)}), empty if it isn't reachable yet. */
    private static String readGpu() {
        try {
            // No device yet gives an empty GPU line. So does any throw.
            GpuDevice dev = RenderSystem.tryGetDevice();
            if (dev == null) return "";
            DeviceInfo info = dev.getDeviceInfo();
            return info.name() + " (" + info.backendName() + ", " + info.driverInfo() + ")";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Active Iris shader pack name, reflectively, so this builds without Iris present. Returns
     * {@code ""} when Iris isn't reachable, {@code "Off"} when no pack is active, or the pack name.
     */
    private static String readShaderPack() {
        try {
            // Looked up by name, so there is no compile time dependency on Iris. A pack in use but
            // with a null name is shown as "Active".
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            boolean active = (Boolean) api.getMethod("isShaderPackInUse").invoke(instance);
            if (!active) return "Off";
            Method packName = Class.forName("net.irisshaders.iris.Iris").getMethod("getCurrentPackName");
            Object name = packName.invoke(null);
            return name == null ? "Active" : name.toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String show(Setting s, Object v) {
        if (v instanceof Boolean b) return b ? "on" : "off";
        if (v instanceof Integer i) {
            // A CHOICE index outside options, or an integer setting of any other kind, falls
            // through to its plain number.
            if (s.kind == Setting.Kind.CHOICE && i >= 0 && i < s.options.length) return s.options[i];
            if (s.kind == Setting.Kind.RANGE) return s.format.apply(i);
        }
        return String.valueOf(v);
    }

    /** The newest {@code .txt} crash report no older than 24 hours, {@code null} if none. */
    private static Path newestCrash() {
        try {
            Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("crash-reports");
            if (!Files.isDirectory(dir)) return null;
            long cutoff = System.currentTimeMillis() - CRASH_MAX_AGE_MS;
            try (Stream<Path> files = Files.list(dir)) {
                return files.filter(f -> f.getFileName().toString().endsWith(".txt"))
                        .filter(Files::isRegularFile)
                        .filter(f -> {
                            try {
                                return Files.getLastModifiedTime(f).toMillis() >= cutoff;
                            } catch (IOException e) {
                                return false;
                            }
                        })
                        .max(Comparator.comparingLong(f -> {
                            try {
                                return Files.getLastModifiedTime(f).toMillis();
                            } catch (IOException e) {
                                return 0L;
                            }
                        }))
                        .orElse(null);
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * First slice of a crash report: from the {@code Description:} or {@code Time:} line up to
     * {@link #MAX_CRASH_LINES} lines, stopping at the detailed walkthrough. Long lines are
     * clipped, paths/identity anonymized, trailing blank lines dropped.
     */
    private static List<String> readCrash(Path file) {
        try {
            // Crash files are also read only from the tail. If a report is longer than that, its
            // Description line may be cut off and no lines come back.
            String text = readTail(file, MAX_LOG_BYTES);
            List<String> out = new ArrayList<>();
            boolean started = false;
            for (String raw : text.split("\\R")) {
                if (!started) {
                    if (raw.startsWith("Description:") || raw.startsWith("Time:")) started = true;
                    else continue;
                }
                if (raw.startsWith("A detailed walkthrough of the error")) break;
                // Skips blank lines before the first kept line. Trailing blanks are removed after
                // the loop.
                if (out.isEmpty() && raw.isBlank()) continue;
                // A line over 240 chars becomes 237 chars plus "...".
                out.add(clip(anonymize(raw), 240));
                if (out.size() >= MAX_CRASH_LINES) break;
            }
            while (!out.isEmpty() && out.get(out.size() - 1).isBlank())
                out.remove(out.size() - 1);
            return out;
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /**
     * Reads the tail of {@code logs/latest.log} (bounded to {@link #MAX_LOG_BYTES}) and keeps
     * the WARN/ERROR/FATAL/exception lines. Stack trace continuation (indented {@code at}) is
     * followed for up to 3 lines per non-warning error. Identity and absolute paths are scrubbed.
     */
    private static List<String> readRecentLogErrors() {
        try {
            Path log = Minecraft.getInstance().gameDirectory.toPath()
                    .resolve("logs").resolve("latest.log");
            if (!Files.isRegularFile(log)) return List.of();
            String tail = readTail(log, MAX_LOG_BYTES);
            if (tail.isEmpty()) return List.of();
            String[] lines = tail.split("\\R");
            List<String> picked = new ArrayList<>();
            int stackFollow = 0;
            for (String raw : lines) {
                String line = anonymize(raw);
                boolean err = line.contains("/ERROR]") || line.contains("/WARN]")
                        || line.contains("/FATAL]") || line.contains("Exception")
                        || line.startsWith("Caused by:");
                if (err) {
                    picked.add(clip(line, 240));
                    // WARN lines stop stack following. ERROR, FATAL, Exception and Caused by lines
                    // each take up to 3 following "at" or "..." lines. Any other line ends the
                    // run.
                    stackFollow = line.contains("/WARN]") ? 0 : 3;
                } else if (stackFollow > 0 && (line.startsWith("\tat ")
                        || line.startsWith("    at ") || line.startsWith("\t... "))) {
                    picked.add(clip(line, 240));
                    stackFollow--;
                } else {
                    stackFollow = 0;
                }
            }
            // Collapse runs of identical lines.
            List<String> compact = new ArrayList<>();
            String prev = null;
            for (String l : picked) {
                // Only consecutive duplicates are dropped; repeats further apart stay.
                if (l.equals(prev)) continue;
                prev = l;
                compact.add(l);
            }
            if (compact.size() <= MAX_LOG_LINES) return compact;
            // Keep the most recent lines.
            return new ArrayList<>(compact.subList(compact.size() - MAX_LOG_LINES, compact.size()));
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /** Reads up to {@code maxBytes} from the end of {@code file} as UTF-8, partial first line dropped. */
    private static String readTail(Path file, int maxBytes) throws IOException {
        try (FileChannel ch = FileChannel.open(file, StandardOpenOption.READ)) {
            long size = ch.size();
            long start = Math.max(0, size - maxBytes);
            // Fits in an int because len never exceeds maxBytes. Example: size 2,000,000 with
            // maxBytes 524,288 gives start 1,475,712.
            int len = (int) (size - start);
            ByteBuffer buf = ByteBuffer.allocate(len);
            ch.position(start);
            // Loops because a single read may return fewer bytes. Only bytes actually read are
            // decoded, via buf.position().
            while (buf.hasRemaining() && ch.read(buf) >= 0) { /* read fully */ }
            String s = new String(buf.array(), 0, buf.position(), StandardCharsets.UTF_8);
            // When reading starts mid-file, text up to the first newline is dropped. It is a
            // partial line and may begin inside a UTF-8 sequence. If there is no newline,
            // everything is kept.
            if (start > 0) {
                int nl = s.indexOf('\n');
                if (nl >= 0) s = s.substring(nl + 1);
            }
            return s;
        }
    }

    /**
     * Scrubs identifying data: the home directory becomes {@code ~}, home paths containing the
     * OS user name become {@code <user>}, the player name and profile UUID are replaced, the
     * access token is redacted, and IP addresses become {@code <ip>}.
     */
    private static String anonymize(String s) {
        String home = System.getProperty("user.home", "");
        // The home directory is replaced first. The user-name rules below then catch only paths
        // that don't start with this exact home string.
        if (!home.isEmpty()) s = s.replace(home, "~");
        String user = System.getProperty("user.name", "");
        // Names of one or two chars are left alone, since replacing them would hit unrelated text.
        // The same applies to the player name.
        if (user.length() > 2)
            s = s.replace("/home/" + user, "/home/<user>")
                    .replace("/Users/" + user, "/Users/<user>")
                    .replace("\\Users\\" + user, "\\Users\\<user>");
        try {
            User u = Minecraft.getInstance().getUser();
            String name = u.getName();
            if (name != null && name.length() > 2) s = s.replace(name, "<player>");
            UUID id = u.getProfileId();
            if (id != null) {
                String dashed = id.toString();
                // Both the dashed and undashed UUID forms are replaced.
                s = s.replace(dashed, "<uuid>")
                        .replace(dashed.replace("-", ""), "<uuid>");
            }
        } catch (Throwable ignored) {
        }
        // Access token in launch command lines.
        s = s.replaceAll("--accessToken\\s+\\S+", "--accessToken <redacted>");
        // IP scrubbing runs last, after the path and identity replacements.
        return IPV4.matcher(s).replaceAll("<ip>");
    }

    /** Public scrubber, same rules as the issue report anonymizer. */
    public static String redact(String s) { return anonymize(s); }

    /** Clips {@code s} to {@code max} characters with a trailing ASCII {@code ...}. */
    private static String clip(String s, int max) {
        // Expects max of at least 3.
        return s.length() <= max ? s : s.substring(0, max - 3) + "...";
    }
}
