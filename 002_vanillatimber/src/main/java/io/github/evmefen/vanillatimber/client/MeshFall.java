package io.github.evmefen.vanillatimber.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.client.compat.IrisCompat;
import io.github.evmefen.vanillatimber.core.DrawnPose;
import io.github.evmefen.vanillatimber.core.Layout;
import io.github.evmefen.vanillatimber.core.Rig;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.net.TreeFall;
import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.server.Displays;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One falling tree on the client: baked block quads grouped by ring, posed
 * each frame from the shared {@link Timeline} and {@link Rig}, and drawn
 * relative to the camera. Leaves take a canopy shade unless a shader pack is
 * active, in which case they keep full shade.
 */
final class MeshFall {
	static final Direction[] DIRS = Direction.values();
	/** Lead added to the arrival time when anchoring the fall's clock. */
	static final double LAG = 4.0 / 3.0;

	final TreeFall msg;
	final Timeline tl;
	final double x; // pivot, world coordinates
	final double y0;
	final double z;
	final float yaw;
	final int kn;
	final int kt;
	/** Quad groups, one per ring, landing ring, leaf flag and layer. */
	final List<Group> groups = new ArrayList<>();
	// Per-block centres, smoothed light and ring.
	final float[] cx, cy, cz;
	final float[] bl, sk;
	final int[] ring;
	/** Ring at which each block lands, or -1 if it never lands: shown until its ring lands, then gone. */
	final int[] landRing;
	final int[] light;
	final boolean[] leaf;
	final BlockState[] states;
	final int blocks;
	final float reach;
	private org.joml.Matrix4f[] shadowMats;
	private byte[] shadowSeen;
	private final Timeline.Sample shadowSample = new Timeline.Sample();

	final long handled;
	double start = Double.NaN; // render-frame time tau = 0 maps to
	private BlockPos probe; // the block we hooked on, while it still stands
	private BlockState probeState;
	volatile double shift; // how far the probe re-anchored the clock
	// Rolled origin of every ring at the live pose.
	private final double[] oy;
	private final double[] oz;

	private final Timeline.Sample sample = new Timeline.Sample();
	private final DrawnPose drawn;
	/** Scratch for pop scales. */
	private final float[] pop = new float[2];

	// The 6 face normals at the current pose, and their shade factors.
	final float[] normals = new float[6 * 3];
	final float[] shade = new float[6];
	/** Finished: nothing left to draw. */
	boolean dead;
	float[] canopy;

	private boolean lieBaked;
	float lieW;

	/** Whether Looks draws the standing blocks: off means no hooks and no per-block hold arrays. */
	final boolean look;
	private final BlockPos[] home;
	private final BlockState[] held;
	private final boolean[] released;
	/** Frame time of the last submit. */
	private double drawnAt;
	/** When each held cell was released: the frame time if its block still stood, otherwise negative infinity. */
	private final double[] releasedAt;
	/** Blocks drawn through Looks this frame: the ones {@link #submit} withholds. */
	final boolean[] looked;
	private Object lookGroup;
	private boolean[] gone;
	private double crownGone = Double.NaN;
	private static final double DAYLIGHT_FADE = 4.0;

	// The bake rotation and the rotated block centre, reused when placing
	// blocks drawn through Looks.
	private final Quaternionf turn = new Quaternionf();
	private final org.joml.Vector3f turnedCentre = new org.joml.Vector3f();
	/** Pitch and tau of the last drawn frame. */
	volatile double drawnPitch = Double.NaN;
	volatile double drawnTau = Double.NaN;

	MeshFall(TreeFall msg, ClientLevel level, long handled) {
		this.msg = msg;
		this.handled = handled;
		tl = new Timeline(msg.spec(), msg.logRings(), msg.landed(), msg.poof());
		// Positions arrive in thousandths of a block, so a px of 12500 gives an x of 12.5.
		x = msg.px() / 1000.0;
		y0 = msg.py() / 1000.0;
		z = msg.pz() / 1000.0;
		// Each bin is 11.25 degrees, so 32 bins make a full turn. Bin 8 gives a yaw of 90.
		yaw = (float) (msg.bin() * 11.25);
		blocks = msg.blocks();
		cx = new float[blocks];
		cy = new float[blocks];
		cz = new float[blocks];
		bl = new float[blocks];
		sk = new float[blocks];
		ring = new int[blocks];
		landRing = new int[blocks];
		light = new int[blocks];
		leaf = new boolean[blocks];
		states = new BlockState[blocks];
		look = Looks.on();
		home = look ? new BlockPos[blocks] : null;
		held = look ? new BlockState[blocks] : null;
		released = look ? new boolean[blocks] : null;
		releasedAt = look ? new double[blocks] : null;
		looked = new boolean[blocks];
		// Both bounds start at 0, so ring 0 always lies in [kn, kt]. Per-ring arrays are indexed
		// by k - kn.
		int lo = 0;
		int hi = 0;
		for (int i = 0; i < blocks; i++) {
			int wy = (msg.origin().getY() + msg.cells()[i * 4 + 1]) * 1000 - msg.py();
			int k = Layout.ring(wy);
			lo = Math.min(lo, k);
			hi = Math.max(hi, k);
		}
		kn = lo;
		kt = hi;
		oy = new double[kt - kn + 1];
		oz = new double[kt - kn + 1];
		drawn = new DrawnPose(tl, kn, kt);

		// Must run before bake, since the group keys read landRing.
		landRings();

		// Hold the clock on the probed block until it changes in the world.
		if (msg.probe() >= 0) {
			int[] cells = msg.cells();
			int i = msg.probe() * 4;
			BlockPos at = msg.origin().offset(cells[i], cells[i + 1], cells[i + 2]);
			BlockState st = msg.palette().get(cells[i + 3] >> 2);
			if (level.getBlockState(at) == st) { // unchanged since the server saw it
				probe = at;
				probeState = st;
			}
		}

		bake(level);
		if (look)
			holdCells(level);
		float far = 0.0F;
		for (int i = 0; i < blocks; i++)
			far = Math.max(far, cx[i] * cx[i] + cy[i] * cy[i] + cz[i] * cz[i]);
		// The largest distance of any block centre from the pivot, plus one block of margin.
		reach = (float) Math.sqrt(far) + 1.0F;
	}

	/** Fills {@link #landRing}: the (non-negative) ring of each block flagged as landing, or -1. */
	private void landRings() {
		int[] cells = msg.cells();
		for (int i = 0; i < blocks; i++)
			landRing[i] = (cells[i * 4 + 3] & 2) != 0
					? Math.max(0, Layout.ring((msg.origin().getY() + cells[i * 4 + 1]) * 1000 - msg.py())) : -1;
	}

	private boolean shown(int i, double tau, boolean leavesOn) {
		// A landing block ignores the leaf flag. It is shown until its own ring lands and never
		// again after.
		if (landRing[i] >= 0)
			return tau < tl.landTau(landRing[i]);
		return !leaf[i] || leavesOn;
	}

	/** Frame time to fall time. Reads -1 until the clock exists, and never
	 passes 0 while the probed block still stands. */
	double tau(double t) {
		if (Double.isNaN(start))
			return -1.0;
		double tau = t - start;
		// While the probe is set, tau is capped at 0, so the tree stays at its start pose.
		return probe != null ? Math.min(tau, 0.0) : tau;
	}

	/** Runs once per frame: anchors the clock on first use, and re-anchors it
	 once the probed block changes or Looks is waiting on it. */
	void frame(ClientLevel level, double t, double dt) {
		// The message is taken to have arrived halfway through the last frame. dt is clamped to
		// [0, 1], so a long stall moves this by at most half a unit.
		double arrived = t - Math.max(0.0, Math.min(1.0, dt)) / 2.0;
		if (Double.isNaN(start))
			start = arrived + LAG - msg.elapsed();
		if (probe != null && (level.getBlockState(probe) != probeState || (look && Looks.waiting(probe)))) {
			// Re-anchored so that tau now reads about 1 - LAG, roughly -0.33, which leaves a third
			// of a unit before the fall moves. shift keeps the size of the jump.
			double s = arrived + LAG - 1.0;
			shift = s - start;
			start = s;
			probe = null;
		}
	}

	/** Bakes every block's quads into groups and records each group's rest position. */
	private void bake(ClientLevel level) {
		int bin = msg.bin();
		org.joml.Quaternionf right = new org.joml.Quaternionf(0, (float) Layout.qs(bin), 0, (float) Layout.qc(bin));
		org.joml.Vector3f q = new org.joml.Vector3f();
		org.joml.Vector3f c = right.transform(new org.joml.Vector3f(0.5F, 0.5F, 0.5F));
		turn.set(right);
		turnedCentre.set(c);
		Map<Long, Group> byKey = new HashMap<>();
		BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
		BlockPos o = msg.origin();
		int[] cells = msg.cells();
		canopy = Canopy.faces(msg);
		BlockBake baker = new BlockBake(level, msg);
		baker.begin();
		try {
			bakeBlocks(level, baker, right, q, c, byKey, cell, o, cells, bin);
		} finally {
			baker.end();
		}
		// Ring centre of each group at the start pose.
		Timeline.Sample s0 = tl.sample(0, new Timeline.Sample());
		// oy and oz must be filled before pose reads them.
		origins(s0);
		org.joml.Matrix4f m = new org.joml.Matrix4f();
		for (Group g : groups)
			pose(m, g.k, g.leaf, s0, 0, 0, 0).transformPosition(0, g.k + 0.5F, 0, g.rest);
	}

	/** Bakes each block at its standing cell and adds its quads to the group
	 keyed by ring, landing ring, leaf flag and layer. */
	private void bakeBlocks(ClientLevel level, BlockBake baker, org.joml.Quaternionf right, org.joml.Vector3f q,
			org.joml.Vector3f c, Map<Long, Group> byKey, BlockPos.MutableBlockPos cell, BlockPos o, int[] cells, int bin) {
		for (int i = 0; i < blocks; i++) {
			cell.set(o.getX() + cells[i * 4], o.getY() + cells[i * 4 + 1], o.getZ() + cells[i * 4 + 2]);
			// Each cell is four ints: the x, y and z offsets from the origin, then a word whose
			// bits from 2 up index the palette. Bit 0 marks a leaf and bit 1 marks a landing
			// block.
			BlockState state = msg.palette().get(cells[i * 4 + 3] >> 2);
			boolean lf = (cells[i * 4 + 3] & 1) != 0;
			int wx = cell.getX() * 1000 - msg.px();
			int wy = cell.getY() * 1000 - msg.py();
			int wz = cell.getZ() * 1000 - msg.pz();
			int k = Layout.ring(wy);
			float tx = Layout.tx(wx, wz, bin) / 1000.0f;
			float ty = wy / 1000.0f;
			float tz = Layout.tz(wx, wz, bin) / 1000.0f;
			cx[i] = tx + c.x;
			cy[i] = ty + c.y;
			cz[i] = tz + c.z;
			ring[i] = k;
			leaf[i] = lf;
			states[i] = state;
			int lit = lightAt(level, cell);
			bl[i] = Packed.block(lit);
			sk[i] = Packed.sky(lit);
			light[i] = lit;
			for (BlockBake.Quad quad : baker.block(cell, state)) {
				int lr = landRing[i];
				// Key layout: the ring from bit 24 up, the landing ring plus one in bits 8 to 23
				// so that -1 becomes 0, the leaf flag as 4, and the layer ordinal in the two low
				// bits. Layer ordinals must stay below 4 or they would merge with the leaf flag. A
				// negative ring sign-extends but still gives a distinct key.
				long key = ((long) k << 24) | ((long) (lr + 1) << 8) | (lf ? 4 : 0) | quad.layer.ordinal();
				Group g = byKey.computeIfAbsent(key, kk -> {
					Group ng = new Group(this, k, lf, lr, quad.layer);
					groups.add(ng);
					return ng;
				});
				g.add(quad, right, tx, ty, tz, c, q, i, lit);
			}
		}
	}

	/** Bakes the lying pose: each landing block is placed at the cell it ends
	 up in, rebaked there against the world with the tree's old cells as air,
	 and each landing vertex is matched to the nearest corner of a resting
	 quad facing the same way, taking its colour, light and uv. Runs once. */
	private void bakeLie(ClientLevel level) {
		// Set first, so a bake that returns early is never retried.
		lieBaked = true;
		if (level == null || tl.settled < 0)
			return;
		boolean any = false;
		for (Group g : groups)
			any |= g.landRing >= 0;
		if (!any)
			return;
		Timeline.Sample s = tl.sample(tl.end, new Timeline.Sample());
		double[] ly = new double[oy.length];
		double[] lz = new double[oz.length];
		Rig.origins(s.pitch, s.bend, s.gy, tl.spec.h(), kn, kt, ly, lz);
		Matrix4f[] mats = new Matrix4f[(kt - kn + 1) * 2];
		Vector3f w = new Vector3f();
		int bin = msg.bin();
		// The fall runs mostly along X when the bin's sine outweighs its cosine, and lying logs
		// take that axis.
		Direction.Axis axis = Math.abs(Layout.sin(bin)) > Math.abs(Layout.cos(bin)) ? Direction.Axis.X : Direction.Axis.Z;
		// Past 45 degrees of pitch the tree counts as lying.
		boolean lying = Math.abs(s.pitch) >= 45;
		// Landed blocks fill their resting cells; the tree's standing cells become air.
		var put = new Long2ObjectOpenHashMap<BlockState>();
		var air = new LongOpenHashSet();
		long[] at = new long[blocks];
		BlockState[] st = new BlockState[blocks];
		BlockPos o = msg.origin();
		int[] cells = msg.cells();
		for (int i = 0; i < blocks; i++) {
			air.add(BlockPos.asLong(o.getX() + cells[i * 4], o.getY() + cells[i * 4 + 1], o.getZ() + cells[i * 4 + 2]));
			if (landRing[i] < 0)
				continue;
			// Matrices are cached with two slots per ring, the leaf slot second, because logs and
			// leaves take different scales.
			int gi = (ring[i] - kn) * 2 + (leaf[i] ? 1 : 0);
			if (mats[gi] == null)
				mats[gi] = pose(new Matrix4f(), ring[i], 0, s.pitch, s.dy, leaf[i] ? s.lx : s.gx, s.gy, leaf[i] ? s.lz : s.gz, ly, lz, 0, 0, 0);
			mats[gi].transformPosition(cx[i], cy[i], cz[i], w);
			at[i] = BlockPos.asLong(Mth.floor(w.x), Mth.floor(w.y), Mth.floor(w.z));
			BlockState b = states[i];
			// Logs of a lying tree turn their axis along the fall.
			if (!leaf[i] && lying && b.hasProperty(BlockStateProperties.AXIS))
				b = b.setValue(BlockStateProperties.AXIS, axis);
			st[i] = b;
			// When two landing blocks settle in the same cell, the first one keeps it. The rebake
			// below skips the others.
			if (!put.containsKey(at[i]))
				put.put(at[i], b);
		}
		// A cell taken by a landed block counts as solid again, even where the tree used to stand.
		for (long c : put.keySet())
			air.remove(c);
		var pos = new HashMap<Integer, float[]>();
		var lit = new HashMap<Integer, int[]>();
		var face = new HashMap<Integer, byte[]>();
		var uvs = new HashMap<Integer, float[]>();
		BlockBake baker = new BlockBake(level, new RestLight(level, put, air));
		baker.begin();
		try {
			BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
			for (int i = 0; i < blocks; i++) {
				if (landRing[i] < 0 || put.get(at[i]) != st[i])
					continue;
				cell.set(BlockPos.getX(at[i]), BlockPos.getY(at[i]), BlockPos.getZ(at[i]));
				var qs = baker.block(cell, st[i]);
				var p = new float[qs.size() * 12];
				var l = new int[qs.size() * 8];
				var f = new byte[qs.size()];
				var uv = new float[qs.size() * 8];
				for (int q = 0; q < qs.size(); q++) {
					var bq = qs.get(q);
					System.arraycopy(bq.uv, 0, uv, q * 8, 8);
					// Quads with no rest light get direction -1. No face direction matches that,
					// so they are never picked as a match.
					f[q] = (byte) (bq.rest == null ? -1 : bq.shade);
					for (int v = 0; v < 4; v++) {
						p[q * 12 + v * 3] = cell.getX() + bq.pos[v * 3];
						p[q * 12 + v * 3 + 1] = cell.getY() + bq.pos[v * 3 + 1];
						p[q * 12 + v * 3 + 2] = cell.getZ() + bq.pos[v * 3 + 2];
					}
					if (bq.rest != null)
						System.arraycopy(bq.rest, 0, l, q * 8, 8);
				}
				pos.put(i, p);
				lit.put(i, l);
				uvs.put(i, uv);
				face.put(i, f);
			}
		} finally {
			baker.end();
		}
		// The lying pitch, snapped to a right angle.
		float flat = Math.round(s.pitch / 90.0) * 90L;
		Matrix3f r = new Matrix3f().rotationY((float) Math.toRadians(-yaw)).rotateX((float) Math.toRadians(flat)).rotateY((float) Math.toRadians(yaw));
		// Unlike r, this has no trailing yaw turn. It takes an offset in the fall's turned frame
		// to world axes at the snapped pitch.
		Matrix3f lo = new Matrix3f().rotationY((float) Math.toRadians(-yaw)).rotateX((float) Math.toRadians(flat));
		for (Direction d : DIRS) {
			r.transform(d.getStepX(), d.getStepY(), d.getStepZ(), w);
			lieNormal[d.ordinal()] = nearest(w);
		}
		Vector3f n = new Vector3f();
		int matched = 0;
		int total = 0;
		for (Group g : groups) {
			if (g.landRing < 0)
				continue;
			g.lcol = new int[g.quads * 4];
			g.llight = new int[g.quads * 4];
			g.to = new float[g.quads * 12];
			g.luv = new float[g.quads * 8];
			Matrix4f mr = pose(new Matrix4f(), g.k, 0, s.pitch, s.dy, g.leaf ? s.lx : s.gx, s.gy, g.leaf ? s.lz : s.gz, ly, lz, 0, 0, 0);
			for (int qi = 0; qi < g.quads; qi++) {
				int b = g.block[qi];
				// Resting cell centre, relative to the pivot.
				float bx = BlockPos.getX(at[b]) + 0.5F - (float) x;
				float by = BlockPos.getY(at[b]) + 0.5F - (float) y0;
				float bz = BlockPos.getZ(at[b]) + 0.5F - (float) z;
				var p = pos.get(b);
				var l = lit.get(b);
				var f = face.get(b);
				var uv = uvs.get(b);
				int wd = lieNormal[g.dir[qi]];
				for (int v = 0; v < 4; v++) {
					int i = (qi * 4 + v) * 3;
					lo.transform(g.off[i], g.off[i + 1], g.off[i + 2], n);
					mr.transformPosition(g.pos[i], g.pos[i + 1], g.pos[i + 2], w);
					// For each vertex, the move from where the lying pose puts it to the matching
					// corner of its resting cell. Render adds it, scaled by the lie weight.
					g.to[i] = bx + n.x - (float) (w.x - x);
					g.to[i + 1] = by + n.y - (float) (w.y - y0);
					g.to[i + 2] = bz + n.z - (float) (w.z - z);
					total++;
					// A block that lost its cell has no rebake. Its vertices still get a move, but
					// no colour, light or uv, and lcol stays 0, which render treats as unmatched.
					if (p == null)
						continue;
					double wx = x + bx + n.x;
					double wy = y0 + by + n.y;
					double wz = z + bz + n.z;
					// A corner must lie within 0.05 blocks (0.05 squared is 0.0025) to match.
					float best = 0.0025F;
					int hit = -1;
					for (int q = 0; q < f.length; q++) {
						if (f[q] != wd)
							continue;
						// Nearest corner of a resting quad facing the same way.
						for (int c = 0; c < 4; c++) {
							int j = q * 12 + c * 3;
							float dx = (float) (p[j] - wx), dy = (float) (p[j + 1] - wy), dz = (float) (p[j + 2] - wz);
							float d2 = dx * dx + dy * dy + dz * dz;
							if (d2 < best) {
								best = d2;
								// For quad q and corner c, hit is q * 8 + c. That is the colour,
								// the light sits 4 further on, and the uv pair starts at q * 8 + c
								// * 2.
								hit = q * 8 + c;
							}
						}
					}
					if (hit >= 0) {
						g.lcol[qi * 4 + v] = l[hit];
						g.luv[(qi * 4 + v) * 2] = uv[hit / 8 * 8 + hit % 8 * 2];
						g.luv[(qi * 4 + v) * 2 + 1] = uv[hit / 8 * 8 + hit % 8 * 2 + 1];
						g.llight[qi * 4 + v] = l[hit + 4];
						matched++;
					}
				}
			}
		}
		// The share of landing vertices that found a resting corner. It stays NaN until the lie is
		// baked.
		lieMatched = total == 0 ? 0.0 : (double) matched / total;
		if (System.getProperty("vanilla_timber.selftest") != null)
			Timber.LOG.info("[land] lie: {} of {} kept vertices matched", matched, total);
	}

	private final int[] lieNormal = new int[6];
	final float[] lieShade = new float[6];
	volatile double lieMatched = Double.NaN;

	/**
	 * Snaps a direction to the closest axis face. Ties go to Y first, then X.
	 */
	private static int nearest(Vector3f n) {
		float ax = Math.abs(n.x), ay = Math.abs(n.y), az = Math.abs(n.z);
		if (ay >= ax && ay >= az)
			return (n.y > 0 ? Direction.UP : Direction.DOWN).ordinal();
		if (ax >= az)
			return (n.x > 0 ? Direction.EAST : Direction.WEST).ordinal();
		return (n.z > 0 ? Direction.SOUTH : Direction.NORTH).ordinal();
	}

	/** How much of the rest-pose lighting a group keeps: 1 at its rest
	 position, falling to 0 once its ring centre has moved 4 blocks away. */
	private static float restWeight(org.joml.Matrix4f m, Group g, Vec3 cam, org.joml.Vector3f tmp) {
		// m is camera-relative, so the camera is added back before comparing with the world-space
		// rest position. A ring centre moved 2 blocks gives a weight of 0.5.
		m.transformPosition(0, g.k + 0.5F, 0, tmp);
		double dx = tmp.x + cam.x - g.rest.x;
		double dy = tmp.y + cam.y - g.rest.y;
		double dz = tmp.z + cam.z - g.rest.z;
		return (float) Math.max(0.0, 1.0 - Math.sqrt(dx * dx + dy * dy + dz * dz) / DAYLIGHT_FADE);
	}

	/** The packed light at a cell, read through the shared helper. */
	static int lightAt(ClientLevel level, BlockPos cell) {
		return Displays.lightAt(level, cell);
	}

	/** Body transform with the live rolled origins. */
	private org.joml.Matrix4f pose(org.joml.Matrix4f out, int k, boolean lf, Timeline.Sample s,
			double camX, double camY, double camZ) {
		return pose(out, k, 0, s.pitch, s.dy, lf ? s.lx : s.gx, s.gy, lf ? s.lz : s.gz, oy, oz, camX, camY, camZ);
	}

	/** Body transform with a drawn pose's origins and scales. */
	private org.joml.Matrix4f pose(org.joml.Matrix4f out, int k, boolean lf, DrawnPose d, double camX, double camY, double camZ) {
		return pose(out, k, d.rot, d.res, d.dy, lf ? d.lx : d.gx, d.gy, lf ? d.lz : d.gz, d.oy, d.oz, camX, camY, camZ);
	}

	private org.joml.Matrix4f pose(org.joml.Matrix4f out, int k, double rot, double res, double dy,
			double sx, double sy, double sz, double[] oy, double[] oz, double camX, double camY, double camZ) {
		// Applied to a point from the bottom up: ring k's base is moved to the origin, then scaled
		// and given its residual pitch. It is then placed at the ring's rolled origin, given the
		// main pitch and yaw, and moved to the pivot plus the vertical drop.
		return out.translation((float) (x - camX), (float) (y0 + dy - camY), (float) (z - camZ))
				.rotateY((float) Math.toRadians(-yaw))
				.rotateX((float) Math.toRadians(rot))
				.translate(0, (float) oy[k - kn], (float) oz[k - kn])
				.rotateX((float) Math.toRadians(res))
				.scale((float) sx, (float) sy, (float) sz)
				.translate(0, -k, 0);
	}

	/** Fills {@code oy}/{@code oz} with the rolled origin of every ring at the given sample. */
	private void origins(Timeline.Sample s) {
		Rig.origins(s.pitch, s.bend, s.gy, tl.spec.h(), kn, kt, oy, oz);
	}

	/** Writes the world positions of the visible block centres at the drawn
	 pose into {@code out}, skipping logs popped to nothing. Returns how many
	 were filled. */
	int centres(double[] out) {
		DrawnPose d = drawn;
		if (dead || d.tau >= tl.end - 1)
			return 0;
		org.joml.Matrix4f m = new org.joml.Matrix4f();
		org.joml.Vector3f w = new org.joml.Vector3f();
		float[] pp = new float[2];
		int n = 0;
		// The bound leaves room for all three coordinates of the next centre.
		for (int i = 0; i < blocks && n * 3 + 2 < out.length; i++) {
			float[] p = leaf[i] ? null : d.pop(ring[i], pp);
			// A non-landing log whose ring has popped to zero in both axes is gone and yields no
			// centre.
			if (!shown(i, d.tau, d.leaves) || (!leaf[i] && landRing[i] < 0 && p != null && p[0] == 0 && p[1] == 0))
				continue;
			pose(m, ring[i], leaf[i], d, 0, 0, 0).transformPosition(cx[i], cy[i], cz[i], w);
			out[n * 3] = w.x;
			out[n * 3 + 1] = w.y;
			out[n * 3 + 2] = w.z;
			n++;
		}
		return n;
	}

	void shadowCells(long ticks, GroundShadow.Voxels out) {
		if (dead)
			return;
		double t = Math.max(0.0, tau(ticks));
		if (t >= tl.end - 1)
			return;
		Timeline.Sample s = tl.sample(t, shadowSample);
		origins(s);
		int rings = kt - kn + 1;
		if (shadowMats == null) {
			shadowMats = new Matrix4f[rings * 2];
			shadowSeen = new byte[rings * 2];
		} else
			Arrays.fill(shadowSeen, (byte) 0);
		Vector3f w = new Vector3f();
		for (int i = 0; i < blocks; i++) {
			// A block that lets all light through casts no shadow cell.
			int d = states[i].getLightDampening();
			if (d <= 0 || !shown(i, t, s.leaves))
				continue;
			int gi = (ring[i] - kn) * 2 + (leaf[i] ? 1 : 0);
			// Each slot reads 0 when not yet posed in this call, 1 when posed and drawn, and 2
			// when popped to nothing and skipped. The matrices are reused across calls.
			if (shadowSeen[gi] == 0) {
				float[] p = leaf[i] ? null : tl.pop(ring[i], t, pop);
				boolean shown = leaf[i] || p == null || p[0] != 0 || p[1] != 0;
				shadowSeen[gi] = (byte) (shown ? 1 : 2);
				if (shown)
					shadowMats[gi] = pose(shadowMats[gi] == null ? new Matrix4f() : shadowMats[gi], ring[i], leaf[i], s, 0, 0, 0);
			}
			if (shadowSeen[gi] != 2) {
				shadowMats[gi].transformPosition(cx[i], cy[i], cz[i], w);
				out.add(Mth.floor(w.x), Mth.floor(w.y), Mth.floor(w.z), d);
			}
		}
	}

	/** Fills {@code out} with block centres at time {@code n}, and
	 {@code rings} with each one's ring -- {@code -1} for a leaf, {@code -2}
	 for a log whose ring is popping, the real ring otherwise. Returns the
	 count. */
	int centresAt(int n, double[] out, int[] rings) {
		Timeline.Sample s = tl.sample(n, new Timeline.Sample());
		// This overwrites oy and oz, the live origins that the sample-based pose reads.
		Rig.origins(s.pitch, s.bend, s.gy, tl.spec.h(), kn, kt, oy, oz);
		org.joml.Matrix4f m = new org.joml.Matrix4f();
		org.joml.Vector3f w = new org.joml.Vector3f();
		float[] pp = new float[2];
		int c = 0, i = 0;
		// rings must have room for as many entries as out has centres.
		for (; i < blocks && c * 3 + 2 < out.length; c++, i++) {
			pose(m, ring[i], leaf[i], s, 0, 0, 0).transformPosition(cx[i], cy[i], cz[i], w);
			out[c * 3] = w.x;
			out[c * 3 + 1] = w.y;
			out[c * 3 + 2] = w.z;
			rings[c] = leaf[i] ? -1 : (tl.pop(ring[i], n, pp) != null ? -2 : ring[i]);
		}
		return c;
	}

	/** Whether the impact puff has been spawned. */
	private boolean poofed;

	private void poofOnce(ClientLevel level) {
		if (!tl.poof || poofed || level == null)
			return;
		poofed = true;
		poofClouds(level);
	}

	/** The impact puff: clouds spawned at the block centres near the end of
	 the fall, pushed outward from the pivot. */
	private void poofClouds(ClientLevel level) {
		double[] c = new double[blocks * 3];
		int[] rings = new int[blocks];
		// Sampled two units before the end, just ahead of the point where the fall is marked dead.
		int n = centresAt(Math.max(0, tl.end - 2), c, rings);
		RandomSource r = level.getRandom();
		// About 36 puffs across all blocks, picked by index: with 180 blocks, every fifth one.
		// Logs get about 22 puffs of their own.
		int stride = Math.max(1, n / 36);
		// Logs get their own stride, so their puff count does not depend on
		// how many leaves the tree has.
		int nl = 0;
		for (int i = 0; i < n; i++)
			if (rings[i] != -1)
				nl++;
		int logStride = Math.max(1, nl / 22);
		int li = 0;
		for (int i = 0; i < n; i++) {
			boolean log = rings[i] != -1;
			if (log ? (li++ % logStride != 0) : (i % stride != 0))
				continue;
			double dx = c[i * 3] - x;
			double dz = c[i * 3 + 2] - z;
			// Floored at 0.5 so that blocks near the pivot get a bounded push rather than dividing
			// by nearly zero.
			double len = Math.max(0.5, Math.sqrt(dx * dx + dz * dz));
			float size = log ? 0.55f + r.nextFloat() * 0.30f : 0.38f + r.nextFloat() * 0.25f;
			PoofClouds.puff(level,
					c[i * 3] + (r.nextDouble() - 0.5) * 0.5,
					c[i * 3 + 1] + (r.nextDouble() - 0.3) * 0.4,
					c[i * 3 + 2] + (r.nextDouble() - 0.5) * 0.5,
					dx / len, dz / len, size, !log && r.nextBoolean(), r);
		}
	}

	/** Records each block's home cell, and holds the non-landing ones whose
	 real block still stands there. */
	private void holdCells(ClientLevel level) {
		int[] cells = msg.cells();
		BlockPos o = msg.origin();
		for (int i = 0; i < blocks; i++)
			home[i] = o.offset(cells[i * 4], cells[i * 4 + 1], cells[i * 4 + 2]);
		lookGroup = Looks.group(Arrays.asList(home));
		gone = new boolean[blocks];
		for (int i = 0; i < blocks; i++) {
			if (landRing[i] >= 0)
				continue;
			BlockState real = level.getBlockState(home[i]);
			// Only blocks whose real state still matches are held. Block states are shared
			// instances, so == compares them.
			if (real == states[i]) {
				held[i] = real;
				Looks.hold(home[i]);
			}
		}
	}

	/** Tells Looks, once, that a block has left the drawn tree. */
	private void leave(int i) {
		if (gone[i])
			return;
		gone[i] = true;
		Looks.leave(lookGroup, home[i]);
	}

	void releaseAll() {
		if (!look)
			return;
		for (int i = 0; i < blocks; i++) {
			if (held[i] != null && !released[i]) {
				released[i] = true;
				Looks.release(home[i]);
			}
		}
	}

	/** Draws the non-landing blocks through Looks at the current pose,
	 releasing each held block once it has moved or its real block changed. */
	private void lookBlocks(RenderPass pass, DrawnPose s, double tau, Vec3 cam, float inflate) {
		ClientLevel level = Minecraft.getInstance().level;
		int rings = kt - kn + 1;
		org.joml.Matrix4f[] mats = new org.joml.Matrix4f[rings * 2];
		float turned = (float) Math.abs(drawnPitch);
		org.joml.Matrix4f bm = new org.joml.Matrix4f();
		org.joml.Vector3f v = new org.joml.Vector3f();
		float[] pp = new float[2];
		// The first frame without leaves marks when the crown went. From then on, follow rises
		// from 0 to 1 over DAYLIGHT_FADE, for example 0.5 two units later.
		if (!s.leaves && Double.isNaN(crownGone))
			crownGone = tau;
		// Fades in over DAYLIGHT_FADE once the crown is gone.
		Looks.follow(lookGroup,
				Double.isNaN(crownGone) ? 0.0f : (float) Math.min(1.0, Math.max(0.0, (tau - crownGone) / DAYLIGHT_FADE)));
		for (int i = 0; i < blocks; i++) {
			looked[i] = false;
			if (landRing[i] >= 0 || level == null)
				continue;
			looked[i] = true;
			if (leaf[i] && !s.leaves) {
				leave(i);
				continue;
			}
			float ex = inflate, ey = inflate;
			if (!leaf[i]) {
				float[] p = s.pop(ring[i], pp);
				if (p != null) {
					if (p[0] == 0 && p[1] == 0) {
						leave(i);
						continue;
					}
					// The pop scale becomes an extra inflation, so that 1 + ex = p * (1 +
					// inflate). With p = 0.5 and inflate = 0.02, the block draws at 0.51.
					ex = p[0] * (1 + inflate) - 1;
					ey = p[1] * (1 + inflate) - 1;
				}
			}
			int gi = (ring[i] - kn) * 2 + (leaf[i] ? 1 : 0);
			if (mats[gi] == null)
				mats[gi] = pose(new Matrix4f(), ring[i], leaf[i], s, cam.x, cam.y, cam.z);
			bm.set(mats[gi])
				.translate(cx[i], cy[i], cz[i])
				.scale(1 + ex, 1 + ey, 1 + ex)
				.translate(-turnedCentre.x, -turnedCentre.y, -turnedCentre.z)
				.rotate(turn);
			BlockPos h = home[i];
			// Largest corner displacement from the home cell.
			float moved = 0.0F;
			// The eight corners of the unit cube, each compared with the matching corner of the
			// home cell in camera-relative space.
			for (int k = 0; k < 8; k++) {
				int ox = k & 1, oy = (k >> 1) & 1, oz = (k >> 2) & 1;
				bm.transformPosition(ox, oy, oz, v);
				double dx = v.x - (h.getX() + ox - cam.x);
				double dy = v.y - (h.getY() + oy - cam.y);
				double dz = v.z - (h.getZ() + oz - cam.z);
				moved = Math.max(moved, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
			}
			// A held block stays in the world until it moves or its real block changes.
			if (held[i] != null && !released[i]) {
				boolean standing = level.getBlockState(h) == held[i];
				// Within a thousandth of a block and still standing, the real block stays in place
				// of the drawn one.
				if (moved < 0.001F && standing)
					continue;
				released[i] = true;
				// drawnAt is this frame's time. A block released while it still stands is skipped
				// on this frame only; one whose real block changed is drawn at once.
				releasedAt[i] = standing ? drawnAt : Double.NEGATIVE_INFINITY;
				Looks.release(h);
			}
			// Not drawn on the frame a still-standing block is released.
			if ((held[i] == null || !(drawnAt <= releasedAt[i]))
					&& !Looks.draw(pass, states[i], h, bm, moved, turned, lookGroup))
				looked[i] = false;
		}
	}

	/** Client tick: on even ticks, eases each block's light toward the light
	 at the cell it currently passes through. */
	void tick(ClientLevel level, long ticks) {
		// The probe holds the clock for at most 4 ticks after the message was handled, so the fall
		// runs even if the probed block never changes on this client.
		if (probe != null && ticks - handled > 4)
			probe = null;
		double t = tau(ticks);
		if (t >= tl.end - 1) {
			poofOnce(level);
			releaseAll();
			dead = true;
			return;
		}
		// Light is eased on even ticks only, and not before the clock reaches 0.
		if ((ticks & 1) != 0 || t < 0)
			return;
		tl.sample(t, sample);
		origins(sample);
		org.joml.Matrix4f[] m = new org.joml.Matrix4f[(kt - kn + 1) * 2];
		Vector3f w = new Vector3f();
		BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
		for (int i = 0; i < blocks; i++) {
			int gi = (ring[i] - kn) * 2 + (leaf[i] ? 1 : 0);
			if (m[gi] == null)
				m[gi] = pose(new Matrix4f(), ring[i], leaf[i], sample, 0, 0, 0);
			m[gi].transformPosition(cx[i], cy[i], cz[i], w);
			cell.set(Mth.floor(w.x), Mth.floor(w.y), Mth.floor(w.z));
			int l = lightAt(level, cell);
			// Each update closes 35% of the gap. A block light of 0 moving into light 15 reads
			// 5.25, then about 8.7.
			bl[i] += (Packed.block(l) - bl[i]) * 0.35f;
			sk[i] += (Packed.sky(l) - sk[i]) * 0.35f;
			light[i] = Packed.light(Math.round(bl[i]), Math.round(sk[i]));
		}
	}

	/** Queues this tree into the pass at frame time {@code t}: one geometry
	 per group, posed at the drawn pose relative to the camera. */
	void submit(RenderPass pass, double t, float[] shades) {
		Vec3 cam = pass.cam;
		double tau = tau(t);
		if (tau >= tl.end - 1) {
			poofOnce(Minecraft.getInstance().level);
			releaseAll();
			dead = true;
			return;
		}
		DrawnPose s = drawn.draw(tau);
		lieW = (float) tl.lie(tau);
		if (lieW > 0 && !lieBaked)
			bakeLie(Minecraft.getInstance().level);
		drawnPitch = s.rot + s.res;
		drawnTau = tau;
		drawnAt = t;
		// Face normals and shade at the live pose.
		org.joml.Matrix3f r = new org.joml.Matrix3f().rotationY((float) Math.toRadians(-yaw))
				.rotateX((float) Math.toRadians(s.rot + s.res)).rotateY((float) Math.toRadians(yaw));
		Vector3f n = new Vector3f();
		for (Direction d : DIRS) {
			r.transform(d.getStepX(), d.getStepY(), d.getStepZ(), n);
			normals[d.ordinal() * 3] = n.x;
			normals[d.ordinal() * 3 + 1] = n.y;
			normals[d.ordinal() * 3 + 2] = n.z;
			shade[d.ordinal()] = Shading.factor(n.x, n.y, n.z, shades);
		}
		float inflate = (float) s.inflate;
		if (lieW > 0) {
			// Shade of each face direction in the lying pose.
			for (Direction d : DIRS) {
				Direction to = DIRS[lieNormal[d.ordinal()]];
				lieShade[d.ordinal()] = Shading.factor(to.getStepX(), to.getStepY(), to.getStepZ(), shades);
			}
		}
		if (look)
			lookBlocks(pass, s, tau, cam, inflate);
		// Rest lighting also fades with pitch: half at 15 degrees, gone at 30.
		float turned = (float) Math.max(0.0, 1.0 - Math.abs(drawnPitch) / 30.0);
		org.joml.Matrix4f m = new org.joml.Matrix4f();
		org.joml.Vector3f tmp = new org.joml.Vector3f();
		for (Group g : groups) {
			// Groups whose blocks are all drawn through Looks are skipped, and so are empty
			// groups.
			if (look && g.allLooked())
				continue;
			float ex = inflate, ey = inflate;
			if (g.landRing >= 0) {
				// Hidden once its ring has landed; slightly shrunk once the fall has settled.
				if (tau >= tl.landTau(g.landRing))
					continue;
				if (tl.settled >= 0 && tau >= tl.settled) {
					// A settled landing block is drawn slightly inside its cell.
					ex = -0.004F;
					ey = -0.004F;
				}
			} else if (g.leaf) {
				if (!s.leaves)
					continue;
			} else {
				float[] p = s.pop(g.k, pop);
				if (p != null) {
					if (p[0] == 0 && p[1] == 0)
						continue;
					ex = p[0] * (1 + inflate) - 1;
					ey = p[1] * (1 + inflate) - 1;
				}
			}
			g.ex = ex;
			g.ey = ey;
			pose(m, g.k, g.leaf, s, cam.x, cam.y, cam.z);
			g.w = Math.min(turned, restWeight(m, g, cam, tmp));
			if (g.to != null && lieW > 0)
				m.invert(g.inv);
			pass.submit(m, g.layer, g);
		}
	}

	/** One group's draw record: baked quad corners, multiplied by the
	 current pose at draw time. */
	static final class Group implements RenderPass.Geometry {
		final MeshFall fall;
		final int k;
		final boolean leaf;
		/** The ring at which this group lands, or -1. */
		final int landRing;
		final RenderPass.Layer layer;
		float[] pos = new float[48]; // quad corners in the fall's turned frame, 4 per quad
		float[] off = new float[48]; // per-vertex offset from the block centre, 4 per quad
		float[] uv = new float[32]; // atlas uv, 4 per quad
		int[] tint = new int[4]; // base colour per quad
		int[] block = new int[4]; // the block each quad bakes from
		// Rest-pose colour and light per vertex, same corner order as pos/uv.
		int[] rcol = new int[16], rlight = new int[16];
		// Per-vertex own colour, scaled by the canopy shade for leaves.
		int[] rself = new int[16];
		byte[] dir = new byte[4]; // face direction index per quad
		byte[] emission = new byte[4]; // light emission per quad
		/** Lying colour, light, offset and uv per vertex: null until the lie is baked. */
		int[] lcol, llight;
		float[] to;
		float[] luv;
		final org.joml.Matrix4f inv = new org.joml.Matrix4f();
		boolean[] culled = new boolean[4]; // no rest light was baked for this face
		boolean[] loose = new boolean[4]; // leaf quad reaching outside its own cell
		int quads;
		// The blocks contributing quads to this group.
		final IntArrayList members = new IntArrayList();
		// This frame's inflation, horizontal and vertical.
		float ex, ey;
		float w = 1.0F;
		final org.joml.Vector3f rest = new org.joml.Vector3f(); // ring centre at the start pose

		Group(MeshFall fall, int k, boolean leaf, int landRing, RenderPass.Layer layer) {
			this.fall = fall;
			this.k = k;
			this.leaf = leaf;
			this.landRing = landRing;
			this.layer = layer;
		}

		void add(
			BlockBake.Quad quad, org.joml.Quaternionf right,
			float tx, float ty, float tz,
			org.joml.Vector3f c, org.joml.Vector3f q,
			int bi, int flat
		) {
			int[] lv = quad.rest, own = quad.self;
			int col = quad.color;
			// canopy holds six shades per block, one per face direction.
			float shade = leaf && !IrisCompat.active() ? fall.canopy[bi * 6 + quad.shade] : 1.0f;
			// All per-quad arrays grow together, doubling from 4 quads, and must stay sized to
			// tint.length.
			if (quads == tint.length) {
				int n = quads * 2;
				pos = Arrays.copyOf(pos, n * 12);
				off = Arrays.copyOf(off, n * 12);
				uv = Arrays.copyOf(uv, n * 8);
				tint = Arrays.copyOf(tint, n);
				block = Arrays.copyOf(block, n);
				rcol = Arrays.copyOf(rcol, n * 4);
				rlight = Arrays.copyOf(rlight, n * 4);
				rself = Arrays.copyOf(rself, n * 4);
				dir = Arrays.copyOf(dir, n);
				emission = Arrays.copyOf(emission, n);
				culled = Arrays.copyOf(culled, n);
				loose = Arrays.copyOf(loose, n);
			}
			boolean out = false;
			// A leaf quad reaching more than 0.01 outside the unit cell counts as loose.
			for (float p : quad.pos)
				out |= p < -0.01f || p > 1.01f;
			loose[quads] = leaf && out;
			for (int v = 0; v < 4; v++) {
				right.transform(quad.pos[v * 3], quad.pos[v * 3 + 1], quad.pos[v * 3 + 2], q);
				int i = (quads * 4 + v) * 3;
				pos[i] = tx + q.x;
				pos[i + 1] = ty + q.y;
				pos[i + 2] = tz + q.z;
				off[i] = q.x - c.x;
				off[i + 1] = q.y - c.y;
				off[i + 2] = q.z - c.z;
				uv[(quads * 4 + v) * 2] = quad.uv[v * 2];
				uv[(quads * 4 + v) * 2 + 1] = quad.uv[v * 2 + 1];
				// Without rest light, a quad falls back to its base colour and the flat light of
				// its cell.
				rcol[quads * 4 + v] = lv != null ? lv[v] : col;
				rlight[quads * 4 + v] = lv != null ? lv[4 + v] : flat;
				rself[quads * 4 + v] = Packed.scaleRGB(own != null ? own[v] : col, shade);
			}
			tint[quads] = col;
			block[quads] = bi;
			// A block's quads arrive together, so checking only the last member keeps members free
			// of repeats.
			if (members.isEmpty() || members.getInt(members.size() - 1) != bi)
				members.add(bi);
			dir[quads] = (byte) quad.shade;
			emission[quads] = (byte) quad.emission;
			culled[quads] = lv == null;
			quads++;
		}

		/** Whether every member block is drawn through Looks; true when there are none. */
		boolean allLooked() {
			boolean[] lk = fall.looked;
			for (int i = 0; i < members.size(); i++)
				if (!lk[members.getInt(i)])
					return false;
			return true;
		}

		@Override
		public void render(org.joml.Matrix4f m, VertexConsumer vc) {
			long t0 = System.nanoTime();
			Vector3f c = new Vector3f();
			float[] nr = fall.normals, sh = fall.shade;
			int[] lights = fall.light;
			float gx = ex, gy = ey, rw = w;
			float lw = fall.lieW;
			int[] lc = lw > 0 ? lcol : null;
			boolean snap = lw > 0 && to != null;
			org.joml.Vector3f tv = new org.joml.Vector3f();
			float[] ls = fall.lieShade;
			// Per-block ids for the shader pack, when it applies to this consumer.
			Object2IntMap<BlockState> ids = IrisCompat.applies(vc) ? IrisCompat.ids() : null;
			int open = -1;
			// Brightness lift for loose leaf quads under a shader pack or Sodium.
			float looseLift = IrisCompat.active() ? 1.7f
					: Platform.get().isModLoaded("sodium") ? 1.45f : 1.0f;
			boolean[] lk = fall.look ? fall.looked : null;
			for (int qi = 0; qi < quads; qi++) {
				if (lk != null && lk[block[qi]]) continue;
				// A block's quads are contiguous, so each begin and end pair brackets a single
				// block.
				if (ids != null && block[qi] != open) {
					if (open >= 0) IrisCompat.end(vc);
					open = block[qi];
					BlockState st = fall.states[open];
					m.transformPosition(fall.cx[open], fall.cy[open], fall.cz[open], c);
					IrisCompat.begin(vc, ids.getOrDefault(st, -1), st.getLightEmission(),
						Mth.floor(c.x), Mth.floor(c.y), Mth.floor(c.z));
				}
				int d = dir[qi];
				int path = lights[block[qi]];
				// Block light is in the low 16 bits and sky light in the high 16.
				int pu = path & 0xFFFF, pv = path >>> 16;
				float nx = nr[d * 3], ny = nr[d * 3 + 1], nz = nr[d * 3 + 2];
				// Quads with no rest light never blend toward it.
				float qw = culled[qi] ? 0.0F : rw;
				float lift = loose[qi] ? looseLift : 1.0F;
				for (int v = 0; v < 4; v++) {
					int i = (qi * 4 + v) * 3, u = (qi * 4 + v) * 2, rv = qi * 4 + v;
					// Blend from the block's own colour and live light toward
					// the rest-pose bake by the rest weight.
					int col;
					int li;
					if (qw >= 1) {
						col = rcol[rv];
						li = rlight[rv];
					} else {
						col = qw <= 0 ? rself[rv] : Packed.srgbLerp(qw, rself[rv], rcol[rv]);
						int rl = rlight[rv];
						// Each half is blended on its own. A live block light of 0 against a rest
						// value of 240 at weight 0.5 gives 120.
						li = Math.round(pu + ((rl & 0xFFFF) - pu) * qw) | Math.round(pv + ((rl >>> 16) - pv) * qw) << 16;
					}
					// Then toward the lying bake by the lie weight.
					if (lc != null && lc[rv] != 0) {
						col = Packed.srgbLerp(lw, col, lc[rv]);
						int ll = llight[rv];
						li = Math.round((li & 0xFFFF) + ((ll & 0xFFFF) - (li & 0xFFFF)) * lw)
								| Math.round((li >>> 16) + ((ll >>> 16) - (li >>> 16)) * lw) << 16;
					}
					// An emissive quad never drops below its own emission.
					if (emission[qi] > 0)
						li = Packed.light(Math.max(Packed.block(li), emission[qi]), Packed.sky(li));
					float tu = uv[u], tw = uv[u + 1];
					if (snap && lc[rv] != 0) {
						tu = luv[u];
						tw = luv[u + 1];
					}
					// Horizontal inflation applies to both x and z; only y takes the vertical one.
					float px = pos[i] + gx * off[i];
					float py = pos[i + 1] + gy * off[i + 1];
					float pz = pos[i + 2] + gx * off[i + 2];
					float shd = sh[d];
					if (snap) {
						// transformDirection drops translation, so only the move is turned into
						// the group's frame.
						inv.transformDirection(to[i] * lw, to[i + 1] * lw, to[i + 2] * lw, tv);
						px += tv.x;
						py += tv.y;
						pz += tv.z;
						shd += (ls[d] - shd) * lw;
					}
					vc.addVertex(m, px, py, pz)
						.setColor(Packed.scaleRGB(col, shd * lift))
						.setUv(tu, tw)
						.setOverlay(OverlayTexture.NO_OVERLAY)
						.setLight(li)
						.setNormal(nx, ny, nz);
				}
			}
			if (open >= 0) IrisCompat.end(vc);
			ClientFalls.spent += System.nanoTime() - t0;
		}
	}

}
