package io.github.evmefen.vanillatimber.selftest;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.client.TimberClient;
import io.github.evmefen.vanillatimber.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;

/**
 * The in-process test driver. It does nothing unless the client was started with
 * {@code -Dvanilla_timber.selftest=<dir>}; then it runs the selected script, captures frames and
 * writes results.json into that directory before stopping the client.
 */
public final class SelfTest {
    /** Null outside a selftest run. */
    private static final String OUT = System.getProperty("vanilla_timber.selftest");

    /**
     * Defaults to the full scenario script. The values "boot" and "mp-host" select the other paths
     * here.
     */
    private static final String MODE = System.getProperty("vanilla_timber.selftest.mode", "full");

    /** One JSON object per recorded result. */
    private static final List<String> RESULTS = new ArrayList<>();

    /** Only every n-th frame of a capture is saved as a PNG. */
    private static final int FRAMES_EVERY = Math.max(1, Integer.getInteger("vanilla_timber.selftest.frames", 1));

    /** Writes captured frames to disk off the render thread. */
    private static final ExecutorService WRITER = Executors.newFixedThreadPool(2, r -> {
        // Daemon threads, so a frame write still pending never keeps the JVM alive.
        Thread t = new Thread(r, "timber-selftest-writer");
        t.setDaemon(true);
        return t;
    });

    private static boolean finished;
    private static int titleTicks;
    private static int ticks;
    private static List<Script.Step> steps;
    private static int index;

    /** The open frame capture, if any. */
    private static String captureName;
    private static int captureLeft;
    private static int captureFrame;

    /** Called on every rendered frame while set. */
    static volatile Consumer<Minecraft> frameHook;

    /** Group stamped on results recorded while it is set. */
    static volatile String group;

    private SelfTest() {
    }

    /**
     * @return whether this is a selftest run
     */
    public static boolean active() {
        return OUT != null;
    }

    /**
     * Advances the script: builds it once the game has loaded (outside mp-host mode, after the title
     * screen has been shown for 20 ticks), then runs steps until one is not done yet.
     *
     * @param mc the client
     */
    public static void onClientTick(Minecraft mc) {
        // Once the script has finished and the client has been told to stop, later ticks do
        // nothing.
        if (finished)
            return;

        // Progress log every 400 ticks.
        if (++ticks % 400 == 0)
            TimberClient.LOG.info("[selftest] step {}/{} screen={}", index, steps == null ? 0 : steps.size(),
                    mc.gui.screen() == null ? null : mc.gui.screen().getClass().getSimpleName());

        // mp-host builds its script as soon as loading ends and skips the title-screen wait, since
        // its first step waits for a server join.
        if (steps == null && MODE.equals("mp-host")) {
            if (!mc.isGameLoadFinished())
                return;
            ModTestHook.audit();
            steps = MpHost.build().steps;
        }

        if (steps == null) {
            if (!mc.isGameLoadFinished() || !(mc.gui.screen() instanceof TitleScreen))
                return;
            // The title screen must be shown for 20 ticks before the audit and the boot result.
            if (++titleTicks < 20)
                return;
            ModTestHook.audit();
            record("boot", true, "title screen reached");
            if (MODE.equals("boot")) {
                finish(mc);
                return;
            }

            steps = Scenarios.build().steps;
        }

        try {
            // Several steps can finish in one tick. The loop stops at the first one not yet done.
            while (index < steps.size() && steps.get(index).tick(mc))
                index++;
        } catch (Throwable t) {
            TimberClient.LOG.error("[selftest] step {} failed", index, t);
            record("step " + index, false, t.toString());
            // A throwing step ends the whole script: the remaining steps are skipped and finish
            // runs on this same tick.
            index = steps.size();
        }

        if (index >= steps.size())
            finish(mc);
    }

    /**
     * Called after each rendered frame: runs the frame hook and saves the frame if a capture is open.
     *
     * @param mc this client
     */
    public static void onFrame(Minecraft mc) {
        // The field is read once, so a hook cleared between the check and the call is never called
        // as null.
        Consumer<Minecraft> hook = frameHook;
        if (hook != null)
            hook.accept(mc);
        if (captureLeft <= 0)
            return;
        // Every frame of a capture is counted, including skipped ones. With 240 frames and
        // FRAMES_EVERY 3, 80 files f000, f003 … f237 are written.
        int n = captureFrame++;
        captureLeft--;
        if (n % FRAMES_EVERY != 0)
            return;
        final var out = Path.of(OUT, "frames", captureName, String.format("f%03d.png", n));

        Screenshot.takeScreenshot(mc.gameRenderer.mainRenderTarget(), img -> WRITER.execute(() -> {
            // The native image is closed after the write, including when the write fails.
            try (img) {
                java.nio.file.Files.createDirectories(out.getParent());
                img.writeToFile(out);
            } catch (IOException e) {
                TimberClient.LOG.warn("[selftest] frame write failed: {}", e.toString());
            }
        }));
    }

    /** The current frame's index in the open capture, or -1 when none is open. */
    static int captureIndex() {
        return captureLeft > 0 ? captureFrame : -1;
    }

    /** True while a capture is open. */
    static boolean capturing() {
        return captureLeft > 0;
    }

    static void startCapture(String name, int frames) {
        captureName = name;
        captureLeft = frames;
        captureFrame = 0;
    }

    /**
     * Records one result, stamped with the current group.
     *
     * @param name the result's name
     * @param pass whether it passed
     * @param detail a figure or failure message
     */
    public static void record(String name, boolean pass, String detail) {
        String g = group;
        synchronized (RESULTS) {
            // Backslashes are escaped first, so the backslashes added for quotes are not doubled.
            // Name and group are inserted unescaped.
            RESULTS.add(String.format("{\"name\":\"%s\",\"pass\":%s,\"detail\":\"%s\"%s}", name, pass,
                    detail.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " "),
                    g == null ? "" : ",\"group\":\"" + g + "\""));
        }
        Timber.LOG.info("[selftest] {} {} {}", pass ? "PASS" : "FAIL", name, detail);
    }

    private static void finish(Minecraft mc) {
        finished = true;
        captureLeft = 0; // an open capture ends with the script: no frame reaches the writer after this
        // Let pending frame writes finish before the results are written.
        WRITER.shutdown();
        try {
            // Waits at most five minutes. The results are written even if frame writes are still
            // running.
            if (!WRITER.awaitTermination(5, java.util.concurrent.TimeUnit.MINUTES)) {
                TimberClient.LOG.warn("[selftest] frame writes still running at exit");
            }
        } catch (InterruptedException ignored) {
        }

        writeResults();
        mc.stop();
    }

    static void writeResults() {
        final String json;
        synchronized (RESULTS) {
            json = String.format("{\"loader\":\"%s\",\"mc\":\"%s\",\"results\":[%s]}%n",
                Platform.get().loader(), SharedConstants.getCurrentVersion().name(),
                String.join(",", RESULTS));
        }
        try {
            java.nio.file.Files.createDirectories(Path.of(OUT));
            java.nio.file.Files.writeString(Path.of(OUT, "results.json"), json);
        } catch (IOException e) {
            Timber.LOG.error("[selftest] could not write results", e);
        }
    }
}
