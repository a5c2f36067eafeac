/*
 * Drives a multiplayer selftest from the host client by building a Script of timed steps that
 * wait, check and send server commands. Each fixture gets its own tree() sequence: it clears a
 * floor, runs the fixture's commands, places both players, chops the base log and waits for the
 * fall to finish. While a tree falls, a frame hook fills per-tree lists. The results go to results
 * through SelfTest.record, to TSV files, and to the shared TREES map, which the last step writes
 * out as trees.json.
 */
package io.github.evmefen.vanillatimber.selftest;

import io.github.evmefen.vanillatimber.client.ClientFalls;
import io.github.evmefen.vanillatimber.client.TimberClient;
import io.github.evmefen.vanillatimber.core.Timeline;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;

/**
 * The multiplayer host script. The host joins a server, builds every fixture through server commands,
 * chops each one and records its frame streams; the Guest player is moved beside each fixture and told
 * through tellraw when to start and stop watching.
 */
final class MpHost {
    private MpHost() {
    }

    /** Per-tree JSON summaries, written to trees.json at the end of the run. */
    static final Map<String, String> TREES = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Wall-clock microseconds. */
    static long nowMicros() {
        Instant i = Instant.now();
        // Seconds are scaled to micros and the nano part is truncated to micros. For example, 5 s
        // plus 1,234,567 ns gives 5,001,234.
        return i.getEpochSecond() * 1_000_000 + i.getNano() / 1_000;
    }

    /** Sends a server command as the host player. */
    static void cmd(Minecraft mc, String line) {
        mc.player.connection.sendCommand(line);
    }

    /**
     * Steps run in the order they are added here. Each until() waits for its condition within the
     * given tick budget, so each fixture sequence runs only after the previous one has finished.
     */
    static Script build() {
        Script s = new Script();
        // The conditions require a remote server (no integrated one), no open screen, and haste, a
        // netherite axe and a Guest entry before the fixtures start.
        s.until("joined a server", 6_000,
                        mc -> mc.player != null && mc.level != null
                                && mc.getSingleplayerServer() == null && mc.gui.screen() == null)
                .until("op, haste, axe and the Guest", 6_000,
                        mc -> mc.player.hasEffect(MobEffects.HASTE)
                                && mc.player.getMainHandItem().is(Items.NETHERITE_AXE)
                                && mc.getConnection().getPlayerInfo("Guest") != null)
                .waitTicks(60)
                .run(mc -> {
                    hideHud(mc);
                    mc.options.particles().set(ParticleStatus.MINIMAL);
                    SelfTest.record("mp ready", true, "op, haste 127, netherite axe, Guest in the tab list");
                });

        // Each fixture gets its own column, 8 + dx, so earlier fixtures do not overlap the next
        // one's fill box.
        for (Scenarios.Fix f : Scenarios.FIXES) {
            tree(s, f, 8 + f.dx(), f.name(), true);
        }

        // The same spruce fixture once more, with the Guest moved far away.
        Scenarios.Fix spruce = Scenarios.FIXES[2];
        // The Guest is sent far off and given 100 ticks before the solo run at x = 152, which uses
        // probe = false so no probe messages go out.
        s.run(mc -> cmd(mc, "tp Guest -300 -60 8"))
                .waitTicks(100);
        tree(s, spruce, 152, "spruce_solo", false);

        s.run(mc -> cmd(mc, "tellraw Guest \"[probe] quit\""));

        s.run(mc -> {
            StringBuilder sb = new StringBuilder("{");
            // A comma is prepended only once something follows the opening brace. Each TREES value
            // is already a JSON object, so it is appended raw after its quoted key.
            TREES.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append('"').append(k).append("\":").append(v));
            try {
                Files.writeString(Path.of(System.getProperty("vanilla_timber.selftest"), "trees.json"), sb.append("}\n"));
            } catch (IOException e) {
                SelfTest.record("mp trees.json", false, e.toString());
            }
        })
                .waitTicks(40);
        return s;
    }

    /** Counts the block displays this client sees around the fixture at column x. */
    static int displays(Minecraft mc, int x) {
        int n = 0;
        for (Entity e : mc.level.entitiesForRendering()) {
            // The window from x - 12 to x + 30 covers the fill box from x - 8 to x + 27 with a
            // margin, so displays from this fixture are counted.
            if (e instanceof Display.BlockDisplay && e.getX() > x - 12 && e.getX() < x + 30)
                n++;
        }
        return n;
    }

    /** Hides the HUD through its private isHidden field. */
    static void hideHud(Minecraft mc) {
        try {
            // isHidden is read and set by reflection on the HUD's runtime class. If that fails, a
            // failed result is recorded and the run carries on.
            Field f = mc.gui.hud.getClass().getDeclaredField("isHidden");
            f.setAccessible(true);
            f.setBoolean(mc.gui.hud, true);
        } catch (ReflectiveOperationException e) {
            SelfTest.record("mp hud hidden", false, e.toString());
        }
    }

    /**
     * Adds one fixture's step sequence to s. The lists and the one-element chop array are shared
     * between the lambdas of the steps and the frame hook, which runs on each rendered frame. The
     * synchronized lists guard that shared access.
     */
    private static void tree(Script s, Scenarios.Fix f, int x, String name, boolean probe) {
        // (wall_us, now, pitch, tau, frame ns) for every frame that drew a falling tree.
        List<double[]> frames = Collections.synchronizedList(new ArrayList<>());
        // (capture frame index, wall_us) for every captured frame.
        List<long[]> captured = Collections.synchronizedList(new ArrayList<>());
        // The wall-clock instant the chop started.
        long[] chop = {0};
        s.run(mc -> {
            cmd(mc, "kill @e[type=item]");
            // Grass floor, then clear the space above it before the fixture is placed.
            final var box = x - 8 + " %d -12 " + (x + 27) + " %d 28 ";
            cmd(mc, "fill " + box.formatted(-61, -61) + "minecraft:grass_block");
            // The clearing is split into two fills of 36×15×41 and 36×16×41 blocks. A single fill
            // would cover 45,756 blocks, which is over vanilla's default limit of 32,768.
            cmd(mc, "fill " + box.formatted(-60, -46) + "minecraft:air");
            cmd(mc, "fill " + box.formatted(-45, -30) + "minecraft:air");
            // One command per non-blank line of the fixture file.
            try (InputStream in = MpHost.class.getResourceAsStream("/selftest/trees/" + f.file() + ".mcfunction")) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    if (!line.isBlank()) {
                        // Every command runs positioned at the fixture origin (x, -60, 8), which
                        // is where the base log checked below sits.
                        cmd(mc, "execute positioned " + x + " -60 8 run " + Scenarios.fixtureLine(line));
                    }
                }
            } catch (IOException e) {
                // The exception reaches SelfTest.onClientTick, which records the step as failed
                // and ends the script.
                throw new IllegalStateException("fixture " + f.file(), e);
            }
            // Face -x towards the base log, looking slightly up.
            cmd(mc, "tp Host " + (x - 3.5) + " -60 8.5 -90 -25");
            if (probe) {
                // The Guest stands about 13 blocks out along z and looks back at the trunk from
                // the side.
                cmd(mc, "tp Guest " + (x - 4.5) + " -60 21.8 facing " + (x + 3) + " -55 10");
            }
        })
                .waitTicks(60)
                .run(mc -> {
                    if (probe) {
                        cmd(mc, "tellraw Guest \"[probe] start " + name + "\"");
                    }
                })
                .waitTicks(20)
                .until("mp " + name + " standing", 200,
                        mc -> mc.level.getBlockState(new BlockPos(x, -60, 8)).is(BlockTags.LOGS))
                .run(mc -> {
                    // These are cleared before the hook is installed. Without that, the payload
                    // check could see a fall left over from the previous tree, and the first
                    // frame's nanoseconds could include older time.
                    ClientFalls.last = null;
                    ClientFalls.spent = 0;
                    SelfTest.frameHook = mc2 -> {
                        int ci = SelfTest.captureIndex();
                        if (ci >= 0)
                            captured.add(new long[] {ci, nowMicros()});
                        double p = ClientFalls.drawnPitch();
                        long ns = ClientFalls.spent;
                        // spent is zeroed each frame, so ns holds the time spent since the
                        // previous frame.
                        ClientFalls.spent = 0;
                        // A NaN pitch means nothing is falling this frame, so only frames that
                        // drew a falling tree are kept.
                        if (!Double.isNaN(p))
                            frames.add(new double[] {nowMicros(), ClientFalls.now(), p, ClientFalls.drawnTau(), ns});
                    };
                })
                .capture("mp_" + name, 240)
                .run(mc -> {
                    // The yaw is set again and the west face is hit, because the host stands on
                    // the -x side of the log.
                    mc.player.setYRot(-90);
                    // chop_us uses the same clock as wall_us in the TSVs, so the two can be lined
                    // up.
                    chop[0] = nowMicros();
                    mc.gameMode.startDestroyBlock(new BlockPos(x, -60, 8), Direction.WEST);
                })
                .until("mp " + name + " payload", 200,
                        // Drawn locally, the fall shows in ClientFalls; otherwise as server block displays.
                        mc -> TimberClient.DRAW_LOCAL ? ClientFalls.last != null : displays(mc, x) > 0)
                .until("mp " + name + " fall to end", 900,
                        mc -> TimberClient.DRAW_LOCAL ? ClientFalls.active() == 0 : displays(mc, x) == 0)
                .waitTicks(30)
                .run(mc -> {
                    boolean local = TimberClient.DRAW_LOCAL;
                    // The hook is cleared first so frames stops growing before it is read below.
                    SelfTest.frameHook = null;
                    if (probe) {
                        cmd(mc, "tellraw Guest \"[probe] stop\"");
                    }
                    if (local) {
                        Timeline tl = ClientFalls.timeline();
                        final double hit = tl.spec.hit();
                        // With no frames, max is NaN and the comparison with hit fails. Otherwise
                        // the slam check passes when the drawn pitch reached within 0.5 of hit.
                        double max = frames.stream().mapToDouble(r -> r[2]).max().orElse(Double.NaN);
                        List<Double> ms = new ArrayList<>();
                        for (double[] r : frames) {
                            // Nanoseconds per frame are converted to milliseconds for the
                            // percentiles. For example, 2,500,000 ns becomes 2.5 ms.
                            ms.add(r[4] / 1e6);
                        }
                        SelfTest.record("mp " + name + " drawn to the slam", max >= hit - 0.5,
                                String.format(Locale.ROOT, "max pitch %.2f, hit %.0f, %d frames", max, hit,
                                        frames.size()));
                        SelfTest.record("mp " + name + " frame ms", true, String.format(Locale.ROOT,
                                "p50 %.3f p95 %.3f max %.3f over %d frames, %d quads, bake %.2f ms",
                                Scenarios.percentile(ms, 0.5), Scenarios.percentile(ms, 0.95),
                                Scenarios.percentile(ms, 1.0), ms.size(), ClientFalls.quads(),
                                ClientFalls.bakeNanos / 1e6));
                        TREES.put(name, String.format(Locale.ROOT,
                                "{\"hit\":%.1f,\"end\":%d,\"quads\":%d,\"bake_ms\":%.3f,\"anchor_shift\":%.2f,"
                                        + "\"x\":%d,\"chop_us\":%d}",
                                hit, tl.end, ClientFalls.quads(), ClientFalls.bakeNanos / 1e6,
                                ClientFalls.anchorShift(), x, chop[0]));
                        // The per-frame fall data goes to mesh_<name>.tsv, and the capture
                        // timestamps go to frames_<name>.tsv.
                        StringBuilder sb = new StringBuilder("wall_us\tnow\tpitch\ttau\tns\n");
                        for (double[] r : frames) {
                            sb.append(String.format(Locale.ROOT, "%d\t%.4f\t%.4f\t%.4f\t%d%n", (long) r[0],
                                    r[1], r[2], r[3], (long) r[4]));
                        }
                        StringBuilder cf = new StringBuilder("frame\twall_us\n");
                        for (long[] r : captured)
                            cf.append(r[0]).append('\t').append(r[1]).append('\n');
                        try {
                            Files.writeString(
                                    Path.of(System.getProperty("vanilla_timber.selftest"), "frames_" + name + ".tsv"),
                                    cf);
                            Files.writeString(
                                    Path.of(System.getProperty("vanilla_timber.selftest"), "mesh_" + name + ".tsv"), sb);
                        } catch (IOException e) {
                            SelfTest.record("mp " + name + " tsv", false, e.toString());
                        }
                    } else {
                        // The server draws the fall, so there is no local fall data; only the captured frames are written.
                        TREES.put(name, String.format(Locale.ROOT, "{\"draw\":\"server\",\"x\":%d,\"chop_us\":%d}", x,
                                chop[0]));
                        StringBuilder cf = new StringBuilder("frame\twall_us\n");
                        for (long[] r : captured)
                            cf.append(r[0]).append('\t').append(r[1]).append('\n');
                        try {
                            Files.writeString(
                                    Path.of(System.getProperty("vanilla_timber.selftest"), "frames_" + name + ".tsv"),
                                    cf);
                        } catch (IOException e) {
                            SelfTest.record("mp " + name + " tsv", false, e.toString());
                        }
                        // This result always passes and records only the count of captured frames.
                        SelfTest.record("mp " + name + " displays drawn", true, captured.size() + " frames captured");
                    }
                });
    }
}
