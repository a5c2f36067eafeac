package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.core.Landing;
import io.github.evmefen.vanillatimber.platform.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Server-side bookkeeping of the falls in progress: gating ({@link #gates}), starting a fall
 * when a trunk is broken, tool wear, and per-level ticking. Live falls are dropped through
 * {@link #crash} or torn down through {@link #stopping}.
 */
public final class Falls {

    /**
     * Most recent scan and fall, kept for inspection; volatile so readers on other threads see the
     * latest reference. last is set before the protection check, so it can hold a tree that was
     * then refused.
     */
    public static volatile Tree last;
    public static volatile Fall lastFall;

    /** Timing instrumentation: {@code -Dvanilla_timber.perf=true} logs a summary line per
     *  finished fall; an attached probe also turns timing on. */
    static final boolean PERF = Boolean.getBoolean("vanilla_timber.perf");
    /**
     * Timing is on when the perf property is set or a probe is attached, but only the property
     * produces summary lines.
     */
    static boolean timed() { return PERF || Fall.probe != null; }

    /** The live falls in each level. */
    private static final Map<ServerLevel, List<Fall>> ACTIVE = new IdentityHashMap<>();

    /** Per player, the server tick of the last fall started (or -1). */
    private static final Map<UUID, Integer> FELLED = new HashMap<>();

    /** Fall id counter; ids are masked to stay non-negative. */
    private static int nextId;

    private Falls() {}

    /**
     * Teardown on server stop: aborts every live fall, then clears all bookings.
     */
    static void stopping() {
        // Abort before clearing, since after the clear the falls can no longer be reached.
        for (var falls : ACTIVE.values())
            for (var f : falls) f.abort();
        ACTIVE.clear();
        Hold.clear();
        FELLED.clear();
        Viewers.clear();
        Chops.stopping();
    }

    /** Drop a leaving player's per-player state. */
    static void leave(ServerPlayer player) {
        // Without this, the map would keep an entry for every player who ever felled.
        FELLED.remove(player.getUUID());
        Chops.leave(player);
    }

    /**
     * Whether a trigger may start a fall for this player: enabled, an allowed game mode,
     * and the sneak gate.
     */
    static boolean gates(ServerPlayer player) {
        if (!Players.enabled(player.level().getServer(), player.getUUID())) return false;
        var mode = player.gameMode.getGameModeForPlayer();
        if (mode != GameType.SURVIVAL && mode != GameType.ADVENTURE) return false;
        // SNEAK 0 fells only while not sneaking, 1 only while sneaking, and any other value
        // ignores sneaking.
        int sneak = Config.get(Config.Key.SNEAK);
        if (sneak == 0 && player.isShiftKeyDown()) return false;
        if (sneak == 1 && !player.isShiftKeyDown()) return false;
        return true;
    }

    /**
     * Whether breaking a log may start a fall: {@link #gates} plus the axe requirement on the
     * held tool. The chop path skips this and uses the tool recorded with its final cut.
     */
    static boolean mayFell(ServerPlayer player) {
        if (!gates(player)) return false;
        return toolOk(player.getMainHandItem());
    }

    /** Whether this is a legal felling tool: a matching tool when required, anything when not. */
    public static boolean toolOk(ItemStack tool) {
        // With REQUIRE_AXE off, any stack passes, an empty hand included.
        return !Config.on(Config.Key.REQUIRE_AXE) || Config.tools().matches(tool);
    }

    /**
     * Break trigger: fells the tree when this is a trunk and nothing vetoes it. Refusals for
     * API cancellations, oversized trees and protected parts are reported to the player;
     * the other gates stay silent.
     */
    static void chop(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        if (Migrate.inert) return;
        long t0 = System.nanoTime();
        // Bit 0 marks a player-placed log, bit 1 a lying one.
        int taken = Placed.take(level, pos);
        boolean placed = (taken & 1) != 0;
        boolean lying = (taken & 2) != 0;
        // With chops on, only the final cut fells, using the tool recorded for it.
        boolean chops = Config.on(Config.Key.CHOPS);
        // Snapshot taken before wear, so the fall keeps the tool as it was before it was damaged
        // or broken.
        var tool = player.getMainHandItem().copy();
        Chops.Final fin = null;
        if (chops) {
            // No final cut recorded for this break means it was an ordinary chop, which never
            // fells.
            if ((fin = Chops.takeFinal(level, player, pos)) == null) return;
            tool = fin.tool();
        }
        if (TreeTypes.forTrunk(state) == null) return;
        if (placed && Config.on(Config.Key.PROTECT)) return;
        if (lying) return;
        if (!chops && !mayFell(player)) return;
        // A block already held by an animating fall cannot start a second fall.
        if (busy(level, pos)) return;
        // At most one fall per player per tick.
        int now = level.getServer().getTickCount();
        // put returns the previous tick. A match with the current tick means this player already
        // felled this tick.
        var claimed = FELLED.put(player.getUUID(), now);
        if (claimed != null && claimed == now) return;
        // API listeners may cancel the fall, optionally with a reason for the player.
        var why = Api.cancel(level, player, pos, state);
        if (why != null) {
            // Put back the earlier tick, or -1 when there was none. -1 never equals a tick count,
            // so a refused attempt never blocks a retry.
            FELLED.put(player.getUUID(), claimed == null ? -1 : claimed); // not a fall: restore
            if (!why.getString().isEmpty()) refuse(player, why);
            return;
        }
        var tree = TreeScan.scan(level, pos, state, player.getYRot(), fin == null ? null : fin.cut());
        if (tree == null) {
            if (TreeScan.tooBig) refuse(player, "toobig", "Timber: this tree is too big to fell");
            FELLED.put(player.getUUID(), claimed == null ? -1 : claimed); // not a fall: restore
            return;
        }
        last = tree;
        if (!allowed(level, player, tree)) {
            refuse(player, "protected", "Timber: part of this tree is protected");
            FELLED.put(player.getUUID(), claimed == null ? -1 : claimed);
            return;
        }
        // The mask is computed before wear so that logs landing directly are not charged. For
        // example, 20 logs with 5 in landing rings costs 15 before enchantments.
        var land = landMask(tree);
        if (!chops) {
            wear(level, player, tree.logs() - landedLogs(tree, land));
        } else {
            // On the chop path the cost goes through Chops.breakCut instead of wear.
            Chops.breakCut(level, player, fin);
        }
        // The mask keeps ids non-negative after overflow: Integer.MIN_VALUE & 0x7fffffff is 0.
        var fall = new Fall(nextId++ & 0x7fffffff, level, tree, player, tool,
                level.getGameRules().get(GameRules.BLOCK_DROPS), land);
        lastFall = fall;
        // Without animation the fall completes at once.
        if (!Config.on(Config.Key.ANIMATION)) {
            // An instant fall is never added to ACTIVE, so it is never ticked and never makes
            // busy() true.
            fall.instantly();
            return;
        }
        // ACTIVE is keyed by level identity, not equality.
        ACTIVE.computeIfAbsent(level, l -> new ArrayList<>()).add(fall);
        fall.hold();
        // Time spent before the fall starts ticking.
        if (timed()) fall.chopNs = System.nanoTime() - t0;
        Timber.LOG.debug("tree at {}: {} logs, {} leaves, {}",
                pos, tree.logs(), tree.leaves(), tree.spec());
    }

    /**
     * Per-ring landing mask for one tree: which log rings skip the animation and land
     * directly. None without animation, in style 1, or at a zero percent.
     */
    static boolean[] landMask(Tree tree) {
        // When the mask is empty, it is still sized to the ring count, so callers can index it by
        // ring.
        int pct = Config.get(Config.Key.LAND_BLOCKS);
        if (!Config.on(Config.Key.ANIMATION) || Config.get(Config.Key.STYLE) == 1 || pct <= 0)
            return new boolean[tree.logRings().length];
        return Landing.rings(tree.logRings(), pct);
    }

    /** How many of the tree's logs land this way. */
    static int landedLogs(Tree tree, boolean[] land) {
        int c = 0;
        for (var p : tree.parts())
            if (!p.leaf() && !p.state().isAir() && p.k() < land.length && land[p.k()]) c++;
        return c;
    }

    /**
     * Whether the player may break every block of the tree: {@code mayInteract}, the
     * game-mode block restriction for logs, and the platform's break check.
     */
    static boolean allowed(ServerLevel level, ServerPlayer player, Tree tree) {
        var mode = player.gameMode.getGameModeForPlayer();
        for (var p : tree.parts()) {
            var q = p.pos();
            // Leaves skip the game-mode restriction.
            if (!level.mayInteract(player, q)) return false;
            if (!p.leaf() && player.blockActionRestricted(level, q, mode)) return false;
            // A single failing part refuses the whole tree.
            if (!Platform.get().mayBreak(level, player, q, p.state())) return false;
        }
        return true;
    }

    /** Refuse this swing with a translatable message (lang key vanilla_timber.msg.<key>). */
    static void refuse(ServerPlayer player, String key, String fallback) {
        if (!Config.on(Config.Key.FEEDBACK)) return;
        refuse(player, Component.translatableWithFallback("vanilla_timber.msg." + key, fallback));
    }

    /** Say why on the action bar, when feedback is on. */
    static void refuse(ServerPlayer player, Component text) {
        if (!Config.on(Config.Key.FEEDBACK)) return;
        Say.bar(player, Component.literal("🪓 ").append(text).withStyle(ChatFormatting.RED));
    }

    /**
     * Whether {@code pos} is held by a fall this level is already animating.
     */
    static boolean busy(ServerLevel level, BlockPos pos) {
        var falls = ACTIVE.get(level);
        if (falls == null) return false;
        for (var f : falls) if (f.holds(pos)) return true;
        return false;
    }

    /**
     * Charge the held tool for the given number of logs, enchantments applied; breaks the
     * tool when the damage exceeds what it has left.
     */
    private static void wear(ServerLevel level, ServerPlayer player, int logs) {
        var tool = player.getMainHandItem();
        // No wear when durability is off, the item cannot be damaged, or there is nothing to
        // charge.
        if (!Config.on(Config.Key.DURABILITY) || !tool.isDamageableItem() || logs <= 0) return;
        // Enchantments such as Unbreaking can lower this, down to zero.
        int dmg = EnchantmentHelper.processDurabilityChange(level, tool, logs);
        // Uses left before breaking. For max 250 and damage 240, left is 9: 10 damage breaks the
        // tool, while 9 leaves it at 249.
        int left = tool.getMaxDamage() - tool.getDamageValue() - 1;
        if (dmg > left) {
            // The copy is taken before shrink because an emptied stack reports air as its item.
            var item = tool.copy();
            tool.shrink(1);
            player.onEquippedItemBroken(item.getItem(), EquipmentSlot.MAINHAND);
        } else if (dmg > 0) {
            tool.setDamageValue(tool.getDamageValue() + dmg);
        }
    }

    /**
     * Advance this level's live falls one step each and drop the finished ones.
     */
    static void tick(ServerLevel level) {
        var falls = ACTIVE.get(level);
        if (falls == null || falls.isEmpty()) return;
        // Untimed: no clock reads.
        if (!timed()) {
            // step returns true once a fall has finished, and removeIf then drops it.
            falls.removeIf(Fall::step);
            return;
        }
        falls.removeIf(f -> {
            long t0 = System.nanoTime();
            boolean done = f.step();
            // Record this step's time at the fall's current frame index.
            if (f.stepNs != null && f.n >= 0 && f.n < f.stepNs.length) f.stepNs[f.n] = System.nanoTime() - t0;
            // Summary lines need the property; a probe alone gets the raw timings only.
            if (done && PERF) perf(f);
            return done;
        });
    }

    /** One timing summary line per finished fall. */
    private static void perf(Fall f) {
        long[] t = f.stepNs;
        int end = f.tl.end;
        int k = 0;
        double sum = 0, max = 0;
        // Frames 0 and 1 and the finish at end are reported separately, so the mean covers frames
        // 2 to end-1. With end 40, that is 38 ticks.
        for (int i = 2; i < end; i++) { sum += t[i]; max = Math.max(max, t[i]); k++; }
        Timber.LOG.info(String.format(Locale.ROOT,
                "[perf] fall %d: %d logs %d leaves, chop %.3f ms, frame 0 %.3f ms, "
                        + "frame 1 %.3f ms, moving mean %.4f max %.4f ms over %d ticks, "
                        + "finish %.3f ms, displays %s, payloads %d",
                f.id, f.tree.logs(), f.tree.leaves(), f.chopNs / 1e6, t[0] / 1e6, t[1] / 1e6,
                k == 0 ? 0 : sum / k / 1e6, max / 1e6, k, t[end] / 1e6, f.spawned() ? "yes" : "no",
                f.payloads));
    }

    /**
     * Drop every live fall without finishing it, then clear the bookings.
     */
    public static void crash() {
        // forget rather than abort. Unlike stopping, Hold and Chops are left untouched.
        for (var falls : ACTIVE.values())
            for (var f : falls) f.forget();
        ACTIVE.clear();
        FELLED.clear();
        Viewers.clear();
    }

    /**
     * Test accessor: how many blocks one level's falls are currently holding.
     */
    public static int held(ServerLevel level) {
        return Hold.count(level);
    }

    /**
     * Test accessor: how many falls one level is still animating.
     */
    public static int active(ServerLevel level) {
        var falls = ACTIVE.get(level);
        return falls == null ? 0 : falls.size();
    }
}
