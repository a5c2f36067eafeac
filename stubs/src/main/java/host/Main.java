// Stand-in for Fabric Loader's Knot launcher: boots Mixin with our service, reads the mods
// in the game class loader, then runs host.game.Start there. Starts the bug-report server first.
// Usage: java -cp <stubs, mods, libraries> host.Main [--server] [--gameDir DIR] [args...]
package host;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

public final class Main {
    public static void main(String[] args) throws Throwable {
        List<String> a = List.of(args);
        boolean server = a.contains("--server");
        int g = a.indexOf("--gameDir");
        Path gameDir = Path.of(g >= 0 && g + 1 < args.length ? args[g + 1] : ".");
        if (System.getProperty("org.slf4j.simpleLogger.logFile") == null) System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        if (System.getProperty("profet_settings.reportUrl") == null) System.setProperty("profet_settings.reportUrl", ReportServer.start());
        // Standard output also goes to logs/latest.log, the log lines laid out as the game writes them there.
        Path logs = Files.createDirectories(gameDir.resolve("logs"));
        PrintStream out = System.out, log = new PrintStream(Files.newOutputStream(logs.resolve("latest.log")), true, StandardCharsets.UTF_8);
        Pattern logLine = Pattern.compile("^\\[([^]]+)\\] (TRACE|DEBUG|INFO|WARN|ERROR) (.+?) - ");
        System.setOut(new PrintStream(new OutputStream() {
            final ByteArrayOutputStream line = new ByteArrayOutputStream();
            @Override public void write(int b) { write(new byte[] {(byte) b}, 0, 1); }
            @Override public synchronized void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                for (int i = off; i < off + len; i++) {
                    if (b[i] != '\n') { line.write(b[i]); continue; }
                    String time = String.format("[%tT] ", System.currentTimeMillis());
                    log.println(logLine.matcher(line.toString(StandardCharsets.UTF_8)).replaceFirst(time + "[$1/$2] ($3) "));
                    line.reset();
                }
            }
            @Override public void flush() { out.flush(); }
        }, true, StandardCharsets.UTF_8));
        HostClassLoader game = new HostClassLoader(Main.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(game);
        HostMixinService.boot(game, server);
        try {
            game.loadClass("net.fabricmc.loader.impl.FabricLoaderImpl")
                .getMethod("boot", boolean.class, Path.class).invoke(null, server, gameDir);
            game.loadClass("host.game.Start").getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (Throwable e) { // the report server's thread would keep the JVM alive
            (e instanceof java.lang.reflect.InvocationTargetException i ? i.getCause() : e).printStackTrace();
            System.exit(1);
        }
    }
}
