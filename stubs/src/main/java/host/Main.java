// Stand-in for Fabric Loader's Knot launcher: boots Mixin with our service, reads the mods
// in the game class loader, then runs host.game.Start there. Starts the bug-report server first.
// Usage: java -cp <stubs, mods, libraries> host.Main [--server] [--gameDir DIR] [args...]
package host;

import java.nio.file.Path;
import java.util.List;

public final class Main {
    public static void main(String[] args) throws Throwable {
        List<String> a = List.of(args);
        boolean server = a.contains("--server");
        int g = a.indexOf("--gameDir");
        Path gameDir = Path.of(g >= 0 && g + 1 < args.length ? args[g + 1] : ".");
        if (System.getProperty("org.slf4j.simpleLogger.logFile") == null) System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        if (System.getProperty("profet_settings.reportUrl") == null) System.setProperty("profet_settings.reportUrl", ReportServer.start());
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
