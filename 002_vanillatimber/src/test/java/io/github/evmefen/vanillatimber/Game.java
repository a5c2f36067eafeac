package io.github.evmefen.vanillatimber;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the start (host.Main) in a new JVM on this class path in a fresh game folder, types the lines into it
 *  and returns everything it printed. Arguments: -D/-X go to java, the rest (e.g. --server) to host.Main. */
final class Game {
    final Path dir;

    Game() throws Exception {
        // A fresh folder per Game. Repeated run calls share it, so a later run sees the saves and
        // config of an earlier one.
        dir = Files.createTempDirectory("game");
    }

    String run(List<String> jvmArgs, String... lines) throws Exception {
        // Uses the tests' own java. Under Surefire, java.class.path may not list the test classes,
        // so its own property comes first.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
        // -D and -X options must come before the main class to reach the JVM. All other arguments
        // go after it, to host.Main.
        cmd.addAll(jvmArgs.stream().filter(a -> a.startsWith("-D") || a.startsWith("-X")).toList());
        cmd.addAll(List.of("host.Main", "--gameDir", dir.toString()));
        cmd.addAll(jvmArgs.stream().filter(a -> !a.startsWith("-D") && !a.startsWith("-X")).toList());
        // stderr is merged into stdout, so log lines land in the returned text.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Kills a hung game after three minutes, so readAllBytes below reaches end of stream
        // instead of blocking forever.
        Thread.ofVirtual().start(() -> {
            try {
                if (!p.waitFor(3, TimeUnit.MINUTES)) p.destroyForcibly();
            } catch (InterruptedException ignored) {
            }
        });
        // All input is sent at once. The trailing newline ends the last line, and closing stdin
        // ends the game's input.
        p.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }
}
