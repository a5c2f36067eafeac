package io.github.evmefen.vanillatimber.selftest;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.server.Fall;
import io.github.evmefen.vanillatimber.server.Falls;
import io.github.evmefen.vanillatimber.server.Tree;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * The parity scene on a dedicated server. The bot, a player without the mod, fells the oak fixture and
 * its twin built of the test blocks (a mod's log, branch and leaves, with a vine, a hanging block and two
 * fruits under the crown). Each tree must be exactly its fixture's blocks (the fruit whose survival check
 * casts its view is watched instead), fall with block displays and leave nothing standing; the test tree
 * must fall as the oak does. Runs on its own thread and acts on the server thread; one result group a tree.
 */
final class Parity {
    private Parity() {
    }

    /** The fixtures, one group each, in columns 36 blocks apart. */
    private static final String[] GROUPS = {"oak", "test_tree"};
    /** The block whose survival a scan cannot judge. */
    private static final String WATCHED = "vanilla_timber:test_cast";
    /** The longest a fall may take, in ticks. */
    private static final int FALL_TICKS = 1200;

    private static volatile boolean done;

    /** Starts the scene for the named groups ("all", or a comma list of {@link #GROUPS}). */
    static void begin(MinecraftServer server, String groups) {
        Thread t = new Thread(() -> {
            try {
                run(server, groups);
            } catch (Throwable e) {
                Timber.LOG.error("[selftest] parity failed", e);
                SelfTest.record("parity", false, e.toString());
            } finally {
                SelfTest.group = null;
                done = true;
            }
        }, "timber-selftest-parity");
        t.setDaemon(true);
        t.start();
    }

    static boolean finished() {
        return done;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private static void run(MinecraftServer server, String groups) throws IOException {
        List<String> wanted = Arrays.asList(groups.split(","));
        Map<String, Fall> fell = new HashMap<>();
        for (int i = 0; i < GROUPS.length; i++) {
            if (!groups.equals("all") && !wanted.contains(GROUPS[i]))
                continue;
            SelfTest.group = GROUPS[i];
            Fall f = fell(server, GROUPS[i], new BlockPos(8 + 36 * i, -60, 8));
            if (f != null)
                fell.put(GROUPS[i], f);
        }
        SelfTest.group = null;
        Fall oak = fell.get("oak"), test = fell.get("test_tree");
        if (oak != null && test != null)
            SelfTest.record("parity: the test tree falls as the oak does",
                    oak.tree.spec().equals(test.tree.spec()) && oak.tl.end == test.tl.end,
                    oak.tree.spec() + " end " + oak.tl.end + " / " + test.tree.spec() + " end " + test.tl.end);
    }

    /** Builds one fixture, has the bot break its base log and checks the fall; the fall, or null when none began. */
    private static Fall fell(MinecraftServer server, String file, BlockPos origin) throws IOException {
        List<String> lines = lines(file);
        Map<BlockPos, String> cells = cells(lines, origin);
        ServerLevel level = server.overworld();
        CommandSourceStack at = server.createCommandSourceStack().withSuppressedOutput()
                .withPosition(Vec3.atBottomCenterOf(origin));
        ServerPlayer bot = on(server, () -> {
            for (String line : lines)
                server.getCommands().performPrefixedCommand(at, Scenarios.fixtureLine(line));
            ServerPlayer p = server.getPlayerList().getPlayers().getFirst();
            p.setGameMode(GameType.SURVIVAL);
            p.snapTo(origin.getX() - 3.5, origin.getY(), origin.getZ() + 0.5, -90, 0);
            p.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
            return p;
        });
        waitTicks(server, 40);
        Map<BlockPos, String> missing = on(server, () -> missing(level, cells));
        if (!record(file + ": built", missing.isEmpty(), missing.isEmpty() ? cells.size() + " blocks" : "missing " + missing))
            return null;

        Fall fall = on(server, () -> {
            Falls.lastFall = null;
            bot.gameMode.destroyBlock(origin);
            return Falls.lastFall;
        });
        if (!record(file + ": the bot's break fells it", fall != null && fall.tree.origin().equals(origin),
                fall == null ? "no fall" : "fall at " + fall.tree.origin()))
            return null;

        Set<BlockPos> parts = new HashSet<>(), want = new HashSet<>(), watch = new HashSet<>();
        for (Tree.Part p : fall.tree.parts())
            parts.add(p.pos());
        cells.forEach((p, id) -> (id.equals(WATCHED) ? watch : want).add(p));
        want.remove(origin);
        record(file + ": the tree is its fixture's blocks",
                parts.equals(want) && watch.equals(new HashSet<>(fall.tree.watch())),
                parts.size() + " parts of " + want.size() + ", watched " + fall.tree.watch());

        int t0 = on(server, server::getTickCount);
        while (on(server, () -> Falls.active(level)) > 0 && on(server, server::getTickCount) - t0 < FALL_TICKS)
            sleep(50);
        int took = on(server, server::getTickCount) - t0;
        record(file + ": the fall ends", took < FALL_TICKS, took + " ticks");
        waitTicks(server, 5);
        record(file + ": block displays for a player without the mod", on(server, fall::spawned),
                fall.payloads + " payloads to clients with the mod");
        int left = cells.size() - on(server, () -> missing(level, cells)).size();
        record(file + ": nothing of it stands", left == 0, left + " of " + cells.size() + " blocks still there");
        return fall;
    }

    private static boolean record(String name, boolean pass, String detail) {
        SelfTest.record("parity " + name, pass, detail);
        return pass;
    }

    /** Runs on the server thread and waits for the answer. */
    private static <T> T on(MinecraftServer server, Supplier<T> task) {
        return server.submit(task).join();
    }

    private static void waitTicks(MinecraftServer server, int ticks) {
        int t0 = on(server, server::getTickCount);
        while (on(server, server::getTickCount) - t0 < ticks)
            sleep(50);
    }

    private static List<String> lines(String file) throws IOException {
        try (InputStream in = Parity.class.getResourceAsStream("/selftest/trees/" + file + ".mcfunction")) {
            if (in == null)
                throw new IOException("no fixture " + file);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().filter(l -> !l.isBlank()).toList();
        }
    }

    /** The fixture's blocks by position: ids without state, later lines over earlier ones, air left out. */
    private static Map<BlockPos, String> cells(List<String> lines, BlockPos origin) {
        Map<BlockPos, String> out = new LinkedHashMap<>();
        for (String line : lines) {
            String[] t = line.strip().split(" ");
            int n = t[0].equals("fill") ? 6 : 3;
            int[] c = new int[6];
            for (int i = 0; i < n; i++)
                c[i] = Integer.parseInt(t[i + 1]);
            if (n == 3)
                System.arraycopy(c, 0, c, 3, 3);
            String id = t[n + 1].replaceAll("\\[.*", "");
            for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++)
                for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++)
                    for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++)
                        out.put(origin.offset(x, y, z), id);
        }
        out.values().removeIf(id -> id.equals("minecraft:air"));
        return out;
    }

    /** The cells that no longer hold their fixture block. */
    private static Map<BlockPos, String> missing(ServerLevel level, Map<BlockPos, String> cells) {
        Map<BlockPos, String> out = new LinkedHashMap<>(cells);
        out.entrySet().removeIf(e -> BuiltInRegistries.BLOCK.getKey(level.getBlockState(e.getKey()).getBlock())
                .toString().equals(e.getValue()));
        return out;
    }
}
