package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.core.Cut;
import io.github.evmefen.vanillatimber.mixin.ServerPlayerGameModeAccess;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.platform.Platform;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/** Gradual logging: felling a tree takes several chops. See {@link #needed}. */
public final class Chops {
	private static final ServerboundPlayerActionPacket.Action START =
			ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK;
	private static final ServerboundPlayerActionPacket.Action STOP =
			ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK;
	private static final int RESEND = 200; // ticks · re-broadcast sweep
	private static final int MASK_TICKS = 60; // ticks · an idle mask is dropped after this
	private static final double NEAR = 192.0; // blocks · cut updates go to players this near

	/** Player whose block action is being handled. */
	private static ServerPlayer ctxPlayer;
	/** Player whose game mode is ticking. */
	private static ServerPlayer ticking;
	private static BlockPos ctxPos;
	private static ServerboundPlayerActionPacket.Action ctxAction;
	private static Final felled; // pending final chop · taken by {@link #takeFinal}

	/** Final chop handed from {@link #intercept} to {@link #takeFinal}. */
	record Final(
			UUID player,
			BlockPos pos,
			int tick,
			ItemStack tool,
			long base,
			long[] cut // the layer this chop cut
	) {}

	/** Cut cells to clear on a tick delay. */
	private static final List<ClearLater> LATER = new ArrayList<>();

	private record ClearLater(ServerLevel level, int tick, ChopCells msg) {}

	/** Last chopped game tick per player · swing-rate gate. */
	private static final Map<UUID, Integer> LAST = new HashMap<>();
	/** The block display masking the log each player is chopping. */
	private static final Map<UUID, Mask> MASKS = new HashMap<>();
	private static Settings sent;
	/** Total crack stages put on trunks. */
	public static volatile int cracks;
	public static volatile int creaks;
	public static volatile int lastStage = -2;
	public static volatile BlockPos lastCrack;
	/** {@link ChopCells} messages sent. */
	public static volatile int cellMessages;
	public static volatile ChopCells lastCells;
	/**
	 * Max cells in one layer. A bigger layer is chopped as the single hit block.
	 */
	static final int MAX_LAYER_CELLS = 160;

	private Chops() {}

	/**
	 * Chops needed to fell a tree of {@code logs} logs; a higher {@code curve} needs more.
	 */
	public static int needed(int logs, int curve) {
		// Worked example: logs 10, curve 3 gives 1 + 3·ln(1 + 9/3) ≈ 5.16, so 5 chops. One log
		// always needs 1. With curve 0 the sum is NaN, which rounds to 0 and is lifted to 1. The
		// result never exceeds logs.
		double s = curve;
		return Math.max(1, Math.min(logs, (int) Math.round(1 + s * Math.log(1 + (logs - 1) / s))));
	}

	/** True when {@code p} may chop with the held item or by hand. */
	static boolean mayChop(ServerPlayer p) {
		if (!Falls.gates(p)) return false;
		ItemStack tool = p.getMainHandItem();
		return tool.isEmpty() || Falls.toolOk(tool);
	}

	private static boolean canDestroy(ItemStack tool, BlockState state, ServerLevel level,
			BlockPos pos, ServerPlayer player) {
		return tool.canDestroyBlock(state, level, pos, player);
	}

	private static boolean inReach(ServerPlayer p, BlockPos pos) {
		return p.isWithinBlockInteractionRange(pos, 1);
	}

	public static void actionIn(ServerPlayer p, ServerLevel level, BlockPos pos,
			ServerboundPlayerActionPacket.Action a) {
		ctxPlayer = p;
		ctxPos = pos;
		ctxAction = a;
		if (!(a == START && Config.on(Config.Key.CHOPS) && !Migrate.inert && !Viewers.local(p)))
			return;
		BlockState state = level.getBlockState(pos);
		if (TreeTypes.forTrunk(state) == null || !mayChop(p) || !inReach(p, pos)) return;
		if (Placed.shielded(level, pos)) return;
		mask(p, level, pos, state);
	}

	public static void actionOut() {
		ctxPlayer = null;
	}

	public static void tickIn(ServerPlayer p) {
		ticking = p;
	}

	public static void tickOut() {
		ticking = null;
	}

	/** When {@code p} started striking the block at {@code pos}, or {@code -1} if none. */
	private static int miningStart(ServerPlayer p, ServerPlayerGameModeAccess gm, BlockPos pos) {
		// The context from actionIn applies only to the same player and block. START means
		// striking begins this tick, and STOP uses the tick the player began destroying.
		if (ctxPlayer == p && pos.equals(ctxPos)) {
			if (ctxAction == START) return gm.timber$gameTicks();
			if (ctxAction == STOP) return gm.timber$destroyProgressStart();
		}
		// A delayed destroy finishing during the player's game-mode tick counts from its own start
		// tick. Anything else returns -1, and intercept then leaves the break alone.
		return ticking == p && pos.equals(gm.timber$delayedDestroyPos())
				? gm.timber$delayedTickStart()
				: -1;
	}

	public static boolean intercept(ServerPlayer p, ServerLevel level, BlockPos pos) {
		if (!Config.on(Config.Key.CHOPS) || Migrate.inert) return false;
		BlockState state = level.getBlockState(pos);
		if (TreeTypes.forTrunk(state) == null) return false;

		ServerPlayerGameModeAccess gm = (ServerPlayerGameModeAccess) p.gameMode;
		int start = miningStart(p, gm, pos);
		if (start < 0 || !mayChop(p)) return false;
		ItemStack tool = p.getMainHandItem();

		if (!canDestroy(tool, state, level, pos, p)) return false;
		if (p.blockActionRestricted(level, pos, p.gameMode.getGameModeForPlayer())) return false;
		if (Placed.shielded(level, pos) || Falls.busy(level, pos)) return false;
		int now = gm.timber$gameTicks();
		Integer lastTick = LAST.get(p.getUUID());
		// At most one chop per player per tick. A second break in the same tick is swallowed.
		if (lastTick != null && lastTick == now) return true;
		// Mining time counts from the later of the strike start and the last chop, so every chop
		// needs fresh swings.
		int from = lastTick == null ? start : Math.max(start, lastTick);
		// Ticks are counted inclusively. At 0.1 progress per tick, the 7th tick reaches 0.7 and
		// chops.
		float span = state.getDestroyProgress(p, level, pos)
				* (now - from + 1);
		// Returning true keeps the block. Returning false lets the normal break go on.
		if (span < 0.7f) return true; // not mined through yet

		Component deny = Api.cancel(level, p, pos, state);
		if (deny != null) {
			// An empty message denies without telling the player.
			if (!deny.getString().isEmpty()) Falls.refuse(p, deny);
			return false; // silent deny allowed
		}
		Tree tree = TreeScan.scan(level, pos, state, p.getYRot());
		if (tree == null) {
			if (TreeScan.tooBig) Falls.refuse(p, "toobig", "Timber: this tree is too big to fell");
			return false;
		}
		if (!Falls.allowed(level, p, tree)) {
			Falls.refuse(p, "protected", "Timber: part of this tree is protected");
			return false;
		}

		ChopData data = ChopData.get(level);
		long key = tree.base().asLong();
		long[] layer = layer(tree, pos, state);
		ChopData.Entry e = data.find(key, layer);
		int needed = needed(tree.total(), Config.get(Config.Key.CHOP_CURVE));
		int chops = (e == null ? 0 : e.chops) + 1;
		// Recorded before the final-chop check, so the felling tick is gated too.
		LAST.put(p.getUUID(), now);

		if (chops >= needed) {
			// final chop: the block breaks and {@link #takeFinal} picks it up
			felled = new Final(
					p.getUUID(), pos, level.getServer().getTickCount(), tool.copy(),
					tree.base().asLong(), layer);
			return false;
		}

		// a struck layer that changed drops its old cells
		if (e == null) e = data.create(key, pos.asLong());
		else regrow(level, e, layer);
		e.chops = chops;
		e.last = pos.asLong();
		e.needed = needed;
		for (long c : layer) e.cells.add(c);
		data.setDirty();

		crack(level, e);
		sendCells(level, e, pos);
		// Counts as mining the block for the held tool, although the block stays.
		tool.mineBlock(level, state, pos, p);
		p.causeFoodExhaustion(0.005f);
		fx(level, p, tree, pos, state, chops == needed - 1);
		Mask m = MASKS.get(p.getUUID());
		if (m != null) m.seen = level.getGameTime();
		return true;
	}

	/**
	 * Takes the pending final chop if it belongs to {@code p} at {@code pos} this tick,
	 * clearing the tree's cuts.
	 */
	static Final takeFinal(ServerLevel level, ServerPlayer p, BlockPos pos) {
		Final f = felled;
		// Cleared first, so a pending chop is handed out at most once.
		felled = null;
		if (f == null || !f.player().equals(p.getUUID()) || !f.pos().equals(pos)
				|| f.tick() != level.getServer().getTickCount()) return null;
		ChopData data = ChopData.get(level);
		for (ChopData.Entry e : data.of(f.base())) {
			for (long c : e.cells.toLongArray()) crack(level, c, -1);
			ChopCells clear = message(level, e, true);
			// cells in the cut layer are cleared a tick later
			if (e.overlaps(f.cut()))
				LATER.add(new ClearLater(level, level.getServer().getTickCount(), clear));
			else sendNear(level, BlockPos.of(e.last), clear);
			data.remove(e);
		}
		dropMask(p.getUUID());
		return f;
	}

	/** Breaks the rest of the final chop's layer, dropping loot with the chop's tool. */
	static void breakCut(ServerLevel level, ServerPlayer p, Final f) {
		for (long c : f.cut()) {
			BlockPos q = BlockPos.of(c);
			if (q.equals(f.pos())) continue; // the mined block breaks normally
			BlockState s = level.getBlockState(q);
			if (TreeTypes.forTrunk(s) == null) continue;
			// Read before the block is destroyed, so its block entity can still feed the drops.
			BlockEntity be = level.getBlockEntity(q);
			Placed.remove(level, q);
			// Destroyed without drops; dropResources then uses the copied tool from the final
			// chop.
			level.destroyBlock(q, false, p);
			Block.dropResources(s, level, q, be, p, f.tool());
		}
	}

	/**
	 * The cells a chop at {@code pos} cuts: the upright trunk layer at that height, or just
	 * {@code pos} for a sideways log or a layer over {@link #MAX_LAYER_CELLS}.
	 */
	static long[] layer(Tree tree, BlockPos pos, BlockState state) {
		if (!upright(state)) return new long[] {pos.asLong()};
		var cells = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
		cells.add(pos.asLong());
		for (var p : tree.parts())
			if (!p.leaf() && p.pos().getY() == pos.getY() && upright(p.state()))
				cells.add(p.pos().asLong());
		// A layer over the limit falls back to the hit block alone.
		if (cells.size() > MAX_LAYER_CELLS) return new long[] {pos.asLong()};
		long[] out = cells.toLongArray();
		// Sorted, so the same layer gives the same array whatever the set's order.
		Arrays.sort(out);
		return out;
	}

	/** True for a block without an axis or standing upright. */
	static boolean upright(BlockState s) {
		// Logs without an axis property count as upright.
		return s.getOptionalValue(BlockStateProperties.AXIS)
				.map(a -> a == Direction.Axis.Y).orElse(true);
	}

	/**
	 * Drops cells of {@code e} that are not in {@code layer}, clearing their cracks on clients.
	 */
	private static void regrow(ServerLevel level, ChopData.Entry e, long[] layer) {
		LongOpenHashSet now = new LongOpenHashSet(layer);
		LongArrayList gone = new LongArrayList();
		for (long c : e.cells) if (!now.contains(c)) gone.add(c);
		if (gone.isEmpty()) return; // same layer as before

		for (long c : gone) {
			e.cells.remove(c);
			crack(level, c, -1);
		}
		int[] whole = new int[gone.size()];
		java.util.Arrays.fill(whole, Cut.WHOLE);
		sendNear(level, BlockPos.of(e.last), new ChopCells(false, gone.toLongArray(), whole));
	}

	// a negative breaker id per cell, apart from entity breaker ids
	private static int crackId(long cell) {
		// The top 30 bits of the product, so ids run from -1 to -2^30. Two cells can share an id.
		return -1 - (int) ((cell * -7046029254386353131L) >>> 34);
	}

	private static void crack(ServerLevel level, ChopData.Entry e) {
		// Stage is chops·10/needed, clamped to 0..9. For example, 2 of 5 gives stage 4. A stage of
		// -1 clears the crack.
		int stage = Math.clamp(e.chops * 10 / Math.max(1, e.needed), 0, 9);
		for (long c : e.cells) {
			// checkerboard · alternate cells one stage lighter
			boolean odd = e.cells.size() > 1 && ((BlockPos.getX(c) + BlockPos.getZ(c)) & 1) == 1;
			crack(level, c, odd ? Math.max(0, stage - 1) : stage);
		}
		lastCrack = BlockPos.of(e.last);
	}

	private static void crack(ServerLevel level, long cell, int stage) {
		BlockPos p = BlockPos.of(cell);
		level.destroyBlockProgress(crackId(cell), p, stage);
		cracks++;
		lastStage = stage;
		lastCrack = p;
	}

	private static void fx(ServerLevel level, ServerPlayer p, Tree tree, BlockPos pos,
			BlockState state, boolean oneLeft) {
		// break particles and sound for the hit block
		level.levelEvent(Viewers.local(p) ? null : p, 2001,
				pos, Block.getId(state));
		if (tree.leaf() != null) {
			// leaves drift down from the top of the trunk
			BlockPos top = pos;
			for (var part : tree.parts())
				if (!part.leaf() && part.pos().getY() > top.getY()) top = part.pos();
			double spread = tree.cw() * 9 / 20 / 1000.0;

			Fx.particle(level, Fx.leafParticle(tree.leaf()),
					Vec3.atCenterOf(top).add(0, 1, 0), spread, 0.8, spread, 0.0, 3);
		}
		if (oneLeft) { Fx.creak(level, Vec3.atCenterOf(pos)); creaks++; }
	}

	/** A block display over the log a player is chopping. */
	private static final class Mask {
		final ServerPlayer player;
		final ServerLevel level;
		final BlockPos pos;
		final Display.BlockDisplay display;
		long seen;

		Mask(ServerPlayer player, ServerLevel level, BlockPos pos, Display.BlockDisplay display) {
			this.player = player;
			this.level = level;
			this.pos = pos;
			this.display = display;
			this.seen = level.getGameTime();
		}
	}

	private static void mask(ServerPlayer p, ServerLevel level, BlockPos pos, BlockState state) {
		Mask m = MASKS.get(p.getUUID());
		// The same block still masked only refreshes the idle timer, and no new display is
		// spawned.
		if (m != null && m.level == level && m.pos.equals(pos) && !m.display.isRemoved()) {
			m.seen = level.getGameTime();
			return;
		}
		dropMask(p.getUUID());
		int light = Displays.lightAt(level, pos);
		// Offset .003 plus scale .994 plus .003 is 1, so the display sits centred just inside the
		// block.
		var d = Displays.spawn(level, state, pos.getX(), pos.getY(), pos.getZ(), 0, 0,
				Displays.of(.003, .003, .003, new org.joml.Quaternionf(), .994, .994, .994,
						new org.joml.Quaternionf()));
		// The mask uses the light at the log's position.
		Displays.light(d, LightCoordsUtil.block(light), LightCoordsUtil.sky(light));
		MASKS.put(p.getUUID(), new Mask(p, level, pos, d));
	}

	private static void dropMask(UUID player) {
		Mask m = MASKS.remove(player);
		if (m != null && !m.display.isRemoved()) m.display.discard();
	}

	/** The live mask display of {@code p}, or null. */
	public static Display.BlockDisplay maskOf(ServerPlayer p) {
		Mask m = MASKS.get(p.getUUID());
		return m == null || m.display.isRemoved() ? null : m.display;
	}

	public static void tick(ServerLevel level) {
		// Action context lasts only within one handled action or game-mode tick, so leftovers are
		// cleared here.
		ctxPlayer = null;
		ticking = null; // clear any stale action context
		long now = level.getGameTime();
		if (!MASKS.isEmpty()) for (var it = MASKS.values().iterator(); it.hasNext();) {
			Mask m = it.next();
			if (m.level != level) continue;

			var gm = (ServerPlayerGameModeAccess) m.player.gameMode;
			// still mining the masked block keeps the mask
			if (gm.timber$isDestroyingBlock() && m.pos.equals(gm.timber$destroyPos())) m.seen = now;
			// A mask goes when its display or player is removed, after 60 idle ticks, or once the
			// block is no longer a trunk.
			if (m.display.isRemoved() || m.player.isRemoved() || now - m.seen > MASK_TICKS
					|| TreeTypes.forTrunk(level.getBlockState(m.pos)) == null) {
				if (!m.display.isRemoved()) m.display.discard();
				it.remove();
			}
		}
		if (!LATER.isEmpty()) {
			int tick = level.getServer().getTickCount();
			for (var it = LATER.iterator(); it.hasNext();) {
				ClearLater c = it.next();
				if (c.level() == level && c.tick() < tick) {
					sendNear(level, BlockPos.of(c.msg().cells()[0]), c.msg());
					it.remove();
				}
			}
		}
		// The full resend and cleanup run once every 200 game ticks, and only while chops are on.
		if (now % RESEND != 0 || !Config.on(Config.Key.CHOPS)) return;

		ChopData data = ChopData.get(level);
		for (ChopData.Entry e : data.all()) {
			BlockPos last = BlockPos.of(e.last);
			if (!level.hasChunkAt(last)) continue; // skip unloaded trees
			// loaded cells whose log is gone
			LongArrayList gone = new LongArrayList();
			// Cells in unloaded chunks are kept, since their logs cannot be checked.
			for (long c : e.cells)
				if (level.hasChunkAt(BlockPos.of(c)) && !Placed.isLog(level.getBlockState(BlockPos.of(c)))) gone.add(c);
			for (long c : gone) { e.cells.remove(c); crack(level, c, -1); }
			if (!gone.isEmpty()) data.setDirty();
			// An entry with no cells left is removed and sends nothing itself; sendAll then
			// carries the new state.
			if (e.cells.isEmpty()) data.remove(e);
			else crack(level, e);
		}
		sendAll(level);
	}

	/**
	 * The cut box for {@code cell}: across a lone sideways log, else shaped by the run of cut
	 * cells through it.
	 */
	static int box(ServerLevel level, ChopData.Entry e, long cell) {
		int step = io.github.evmefen.vanillatimber.core.Cut.step(e.chops, e.needed);
		// The across-axis box applies only when the cut has a single sideways cell.
		if (e.cells.size() == 1) {
			BlockState s = level.getBlockState(BlockPos.of(cell));
			if (!upright(s))
				return io.github.evmefen.vanillatimber.core.Cut.across(
						s.getValue(BlockStateProperties.AXIS).ordinal(), step);
		}
		LongOpenHashSet set = new LongOpenHashSet(e.cells);
		int x = BlockPos.getX(cell), y = BlockPos.getY(cell), z = BlockPos.getZ(cell);
		// These walk the runs of cut cells along x and z through this cell at its own height.
		int rx0 = x, rx1 = x, rz0 = z, rz1 = z;
		while (set.contains(BlockPos.asLong(rx0 - 1, y, z))) rx0--;
		while (set.contains(BlockPos.asLong(rx1 + 1, y, z))) rx1++;
		while (set.contains(BlockPos.asLong(x, y, rz0 - 1))) rz0--;
		while (set.contains(BlockPos.asLong(x, y, rz1 + 1))) rz1++;
		return io.github.evmefen.vanillatimber.core.Cut.shaped(rx0, rx1, rz0, rz1, x, z, step);
	}

	private static ChopCells message(ServerLevel level, ChopData.Entry e, boolean clear) {
		long[] cells = e.cells.toLongArray();
		int[] boxes = new int[cells.length];
		// A clear message gives every cell the WHOLE box.
		for (int i = 0; i < cells.length; i++) boxes[i] = clear ? Cut.WHOLE : box(level, e, cells[i]);
		return new ChopCells(false, cells, boxes);
	}

	/** Sends {@code msg} to players within {@link #NEAR} blocks of {@code at}. */
	private static void sendNear(ServerLevel level, BlockPos at, ChopCells msg) {
		if (msg.cells().length == 0) return;
		Vec3 c = Vec3.atCenterOf(at);
		for (ServerPlayer p : level.players()) {
			// The comparison uses squared distance, so 192 blocks is 36864.
			if (!Viewers.local(p) || p.position().distanceToSqr(c) > NEAR * NEAR) continue;
			if (!Platform.get().canSend(p, ChopCells.TYPE)) continue;
			Platform.get().send(p, msg);
			cellMessages++;
			lastCells = msg;
		}
	}

	private static void sendCells(ServerLevel level, ChopData.Entry e, BlockPos at) {
		sendNear(level, at, message(level, e, false));
	}

	private static ChopCells all(ServerLevel level) {
		List<ChopData.Entry> entries = ChopData.get(level).all();
		it.unimi.dsi.fastutil.longs.LongArrayList cells = new it.unimi.dsi.fastutil.longs.LongArrayList();
		it.unimi.dsi.fastutil.ints.IntArrayList boxes = new it.unimi.dsi.fastutil.ints.IntArrayList();
		for (ChopData.Entry e : entries) {
			// only trees in loaded chunks
			if (!level.hasChunkAt(BlockPos.of(e.last))) continue;
			for (long c : e.cells) { cells.add(c); boxes.add(box(level, e, c)); }
		}
		// The true flag marks a full snapshot of the level's cuts.
		return new ChopCells(true, cells.toLongArray(), boxes.toIntArray());
	}

	private static void sendAll(ServerLevel level) {
		// Built only if some player can receive it, and shared by all of them.
		ChopCells msg = null; // built once, for the first receiver
		for (ServerPlayer p : level.players()) {
			if (!Viewers.local(p) || !Platform.get().canSend(p, ChopCells.TYPE)) continue;
			if (msg == null) msg = all(level);
			Platform.get().send(p, msg);
			cellMessages++;
			lastCells = msg;
		}
	}

	/** Sends all cuts in the player's level to {@code to}. */
	public static void sendCells(ServerPlayer to) {
		if (!Viewers.local(to) || !Platform.get().canSend(to, ChopCells.TYPE)) return;
		Platform.get().send(to, all(to.level()));
		cellMessages++;
	}

	private static Settings settings() {
		Config.Key[] keys = Config.Key.values();
		var tools = Config.tools().entries();
		// tool entries over 64 chars are left out
		List<String> toolKeys = new ArrayList<>();
		// The length limit counts the "tool:" prefix.
		for (String t : tools) if (("tool:" + t).length() <= 64) toolKeys.add("tool:" + t);
		String[] k = new String[keys.length + toolKeys.size()];
		// Tool keys keep the default value 0.
		int[] v = new int[k.length];
		for (int i = 0; i < keys.length; i++) {
			k[i] = keys[i].json;
			v[i] = Config.get(keys[i]);
		}
		// Tool keys come after all config keys, in the order of the tool list.
		for (int i = 0; i < toolKeys.size(); i++) k[keys.length + i] = toolKeys.get(i);
		return new Settings(k, v);
	}

	public static void sendSettings(ServerPlayer p) {
		if (Platform.get().canSend(p, Settings.TYPE)) Platform.get().send(p, settings());
	}

	/** Sends the settings to all players when they changed. */
	public static void sync(MinecraftServer server) {
		Settings now = settings();
		// Only a change from the last sent settings reaches players.
		if (now.same(sent)) return;
		sent = now;
		for (ServerPlayer p : server.getPlayerList().getPlayers()) sendSettings(p);
	}

	public static void leave(ServerPlayer p) {
		LAST.remove(p.getUUID());
		dropMask(p.getUUID());
	}

	/** Server stopping · clears state and discards all mask displays. */
	static void stopping() {
		felled = null;
		ctxPlayer = null;
		ticking = null;
		sent = null;
		LAST.clear();
		LATER.clear();
		for (Mask m : MASKS.values()) if (!m.display.isRemoved()) m.display.discard();
		MASKS.clear();
	}

	/** Number of chop entries in {@code level}. */
	public static int entries(ServerLevel level) {
		return ChopData.get(level).all().size();
	}

	/** First entry's {chops, needed, last}, or null when none. */
	public static long[] progress(ServerLevel level) {
		List<ChopData.Entry> all = ChopData.get(level).all();
		if (all.isEmpty()) return null;
		ChopData.Entry e = all.getFirst();
		// Layout: chops, needed, then the last hit position as a packed long.
		return new long[] { e.chops, e.needed, e.last };
	}

	/** {chops, needed, cells...} of the cut holding {@code pos}, or null when none. */
	public static long[] cutAt(ServerLevel level, BlockPos pos) {
		for (ChopData.Entry e : ChopData.get(level).all()) {
			if (!e.cells.contains(pos.asLong())) continue;
			// Layout: chops, needed, then every cell of that cut as packed positions.
			long[] out = new long[e.cells.size() + 2];
			out[0] = e.chops;
			out[1] = e.needed;
			int i = 2;
			for (long c : e.cells) out[i++] = c;
			return out;
		}
		return null;
	}

	/** Drops all cuts in {@code level}, clearing their cracks on clients. */
	public static void clear(ServerLevel level) {
		ChopData data = ChopData.get(level);
		for (ChopData.Entry e : data.all()) {
			for (long c : e.cells) crack(level, c, -1);
			// Clearing cracks server-side alone leaves the client cut shapes, so a whole-box
			// message is sent too.
			sendNear(level, BlockPos.of(e.last), message(level, e, true));
			data.remove(e);
		}
		LAST.clear();
	}

	/** The cut box at {@code pos}, or {@link Cut#WHOLE} when it is not cut. */
	public static int cellBox(ServerLevel level, BlockPos pos) {
		for (ChopData.Entry e : ChopData.get(level).all())
			if (e.cells.contains(pos.asLong())) return box(level, e, pos.asLong());
		return Cut.WHOLE;
	}
}
