package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Cut;
import io.github.evmefen.vanillatimber.core.FallSpec;
import io.github.evmefen.vanillatimber.core.Landing;
import io.github.evmefen.vanillatimber.core.Rig;
import io.github.evmefen.vanillatimber.core.Timeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;

/**
 * The trees of the preview scenes, drawn as isometric cubes: a player-placed pile of cells or
 * a generated trunk with a leaf crown.
 */
final class Grove {
	/** The iso scale of the backdrop; every element of the scene shares it. */
	static final float K = 0.34f;

	private Grove() {}

	/** A fixed key light direction. */
	private static final float[] LIGHT = {0.239F, 0.813F, 0.526F};

	/** Screen x of a world point. */
	static float sx(float cx, double x, double z) {
		return (float) (cx + K * (x - z) * Diorama.HX);
	}

	/** Screen y of a world point. */
	static float sy(float floor, double x, double y, double z) {
		return (float) (floor + K * ((x + z) * Diorama.HZ - y * Diorama.TALL));
	}

	/** Painter's depth: larger is nearer the viewer. */
	static double depth(double x, double y, double z) {
		return x + 0.8 * y + z;
	}

	/**
	 * A cell's six face shades, from how much of the tree seals each face off, how many cells
	 * sit above it, and how deep in the crown it lives. {@code leaves} counts leaf cells as
	 * filled; otherwise only logs do.
	 */
	private static float[] openness(Tree tree, Cell cell, boolean leaves) {
		int above = 0;
		// A cell counts toward "above" only if it is filled but not a log. With leaves false, no
		// cell can pass both tests, so above stays 0.
		for (int y = cell.y() + 1; y <= cell.y() + 4; y++)
			if (tree.has(cell.x(), y, cell.z(), leaves) && !tree.has(cell.x(), y, cell.z(), false))
				above++;
		// Each covering leaf cuts light by 30%: two leaves above give 0.49. Logs are then floored
		// at 0.8.
		float open = (float) Math.pow(0.7D, above);
		if (!cell.leaf()) open = Math.max(0.8F, open);
		// leaves near the trunk sit deeper in the crown and are darker
		float through = cell.leaf() ? 1f - 0.07f * Math.max(0, 2 - (Math.abs(cell.x()) + Math.abs(cell.z()))) : 1f;
		// The order is up, down, +x, -x, +z, -z, matching the face order cube() shades in.
		int[][] dirs = {{0, 1, 0}, {0, -1, 0}, {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}};
		float[] shade = new float[6];
		for (int dir = 0; dir < 6; dir++) {
			boolean shut = tree.has(cell.x() + dirs[dir][0], cell.y() + dirs[dir][1], cell.z() + dirs[dir][2], leaves);
			// ambient occlusion: every filled cell diagonal to this face costs it light
			int corners = 0;
			// The four cells checked sit one step past the face and one step along each of its two
			// in-plane axes.
			for (int a = -1; a <= 1; a += 2) for (int b = -1; b <= 1; b += 2) {
				int dx = dirs[dir][0], dy = dirs[dir][1], dz = dirs[dir][2];
				int nx = cell.x() + dx + (dx == 0 ? a : 0);
				int ny = cell.y() + dy + (dy == 0 ? (dx == 0 ? b : a) : 0);
				int nz = cell.z() + dz + (dz == 0 ? b : 0);
				if (tree.has(nx, ny, nz, leaves)) corners++;
			}
			// With all four corners filled, the top face keeps 0.9 of its light and the other
			// faces 0.76.
			float ao = 1f - (dir == 0 ? 0.025f : 0.06f) * corners;
			shade[dir] = ao * (shut ? 0.5f : 1f)
					* (dir == 0 ? Math.max(open, shut ? 0f : 0.85f) : dir == 1 ? 0.45f : open) * through;
		}
		return shade;
	}

	/** A kind of tree: its log and leaf textures, foliage tint and sapling. */
	record Wood(String log, String leaves, int foliage, String sapling) {
		Identifier side() { return Stage.tex(log); }
		Identifier end() { return Stage.tex(log + "_top"); }
		Identifier leaf() { return Stage.tex(leaves); }
		Identifier strippedSide() { return Stage.tex("stripped_" + log); }
		Identifier strippedEnd() { return Stage.tex("stripped_" + log + "_top"); }
	}

	static final Wood OAK = new Wood("oak_log", "oak_leaves", 0xFF59AE30, "oak_sapling");
	static final Wood BIRCH = new Wood("birch_log", "birch_leaves", 0xFF80A755, "birch_sapling");

	static final double PIVOT_X = -0.5D;

	/** One unit of timber: the tree is a set of these, not one model. */
	record Cell(int x, int y, int z, boolean leaf) {}

	/** A tree as a set of cells, with the rig sizes and fall spec it comes down by. */
	static final class Tree {
		final Wood wood;
		final List<Cell> cells = new ArrayList<>();
		/** The cells that were placed, in order. */
		final List<Cell> placed = new ArrayList<>();
		final int h, km, rs;
		/** Which rings are logs. */
		final boolean[] logRings;
		/** How it comes down; null for a pile. */
		final FallSpec spec;
		private Set<Long> filled, logs;

		/** A pile of cells with no fall of its own. */
		Tree(Wood wood, List<Cell> cells) {
			this.wood = wood;
			this.cells.addAll(cells);
			this.h = 1;
			this.km = 0;
			this.rs = 0;
			this.logRings = new boolean[1];
			this.spec = null;
		}

		/** A one-block trunk of {@code logs} logs with a leaf crown over its top. */
		Tree(Wood wood, int logs) {
			this.wood = wood;
			for (int y = 0; y < logs; y++) cells.add(new Cell(0, y, 0, false));
			// two wide layers around the trunk's top, then a narrow cap; corners are cut off
			for (int top = logs, dy = logs - 2; dy <= top; dy++) {
				int r = dy >= top ? 1 : 2;
				for (int x = -r; x <= r; x++)
					for (int z = -r; z <= r; z++) {
						if (x == 0 && z == 0 && dy < logs) continue;
						if (r == 2 && Math.abs(x) == 2 && Math.abs(z) == 2) continue;
						if (r == 1 && Math.abs(x) == 1 && Math.abs(z) == 1) continue;
						cells.add(new Cell(x, dy, z, true));
					}
			}
			// For logs = 5: h 6, km 4, rs 3, logRings [f, t, t, t, t, f]. The stump ring 0 and the
			// cap ring stay false.
			this.h = logs + 1;
			this.km = logs - 2 + 1;
			this.rs = logs - 2;
			this.logRings = new boolean[h];
			for (int k = 1; k < logs; k++) logRings[k] = true;
			this.spec = FallSpec.sized(h, 90D, 1, false, 0, km, rs);
		}

		/** Whether a cell sits at this place; {@code any} counts leaves too, otherwise only logs. */
		boolean has(int x, int y, int z, boolean any) {
			// The sets are built on the first query and never rebuilt, so cells added to the list
			// after that are not seen.
			if (filled == null) {
				filled = new HashSet<>();
				logs = new HashSet<>();
				for (Cell cell : cells) {
					filled.add(key(cell.x(), cell.y(), cell.z()));
					if (!cell.leaf()) logs.add(key(cell.x(), cell.y(), cell.z()));
				}
			}
			return (any ? filled : logs).contains(key(x, y, z));
		}

		private static long key(int x, int y, int z) {
			// Each coordinate is offset by 512 into its own 20-bit field, so the key is unique
			// only for coordinates from -512 up to 2^20 - 513. For example, (0, 3, -1) packs as
			// 512 << 40 | 515 << 20 | 511.
			return ((long) (x + 512) << 40) | ((long) (y + 512) << 20) | (z + 512);
		}

		/** A cell's six face shades; {@code leaves false} ignores the leaf cells. */
		float[] shade(Cell cell, boolean leaves) { return openness(this, cell, leaves); }

		/** The fall of this tree, poofing its crown if told. */
		Timeline timeline(boolean poof, int count) {
			return new Timeline(spec, logRings, Landing.rings(logRings, count), poof);
		}
	}

	/** One moment of a tree's fall, resolved to where each ring stands. */
	static final class Pose {
		final Timeline.Sample s = new Timeline.Sample();
		double[] oy, oz;
		Timeline tl;
		int kt;
		final float[] pop = new float[2];
		final double[] out = new double[3];

		/** Samples the timeline at {@code tau} and lays out every ring's origin. */
		Pose at(Timeline tl, Tree tree, double tau) {
			this.tl = tl;
			tl.sample(tau, s);
			this.kt = tree.h - 1;
			// The origin arrays are reused while the ring count stays the same.
			if (oy == null || oy.length != tree.h) { oy = new double[tree.h]; oz = new double[tree.h]; }
			Rig.origins(s.pitch, s.bend, s.gy, tree.spec.h(), 0, kt, oy, oz);
			return this;
		}

		/** Poses one point of ring {@code k}; scene axes are swapped into the rig's frame and back. */
		void place(double x, double y, double z, int k, boolean leaf, double[] p) {
			// The map x -> -0.5 - x is its own inverse, so the same expression carries scene x
			// into the rig's z and back. Rings above kt share ring kt's origin.
			Rig.corner(z, y, -0.5D - x, k, leaf ? s.lx : s.gx, s.gy, leaf ? s.lz : s.gz,
					s.pitch, oy[Math.min(k, kt)], oz[Math.min(k, kt)], out);
			p[0] = -0.5D - out[2];
			p[1] = out[1] + s.dy;
			p[2] = out[0];
		}
	}

	/** A painted face, held until the whole scene is up so it can be depth-sorted. */
	record Face(double depth, Matrix3x2f pose, Identifier tex, int tint, Identifier crack, int[] uv) {}

	/** A whole 16x16 texture: u, v, width, height, texture width, texture height. */
	static final int[] FULL = {0, 0, 16, 16, 16, 16};

	/** Collects the faces of placed cubes and paints them back to front. */
	static final class Painter {
		final List<Face> faces = new ArrayList<>();
		/**
		 * One scratch corner array serves every cube, so a Placer must not paint through this same
		 * Painter.
		 */
		private final double[][] c = new double[8][3];

		void cube(float cx, float floor, double x0, double y0, double z0, double x1, double y1,
				double z1, Placer pl, Identifier side, Identifier end, int tint, Identifier crack) {
			cube(cx, floor, x0, y0, z0, x1, y1, z1, pl, side, end, tint, crack, null);
		}

		/** {@code shade} darkens each face (up, down, then the four sides) before its tint. */
		void cube(float cx, float floor, double x0, double y0, double z0, double x1, double y1,
				double z1, Placer pl, Identifier side, Identifier end, int tint, Identifier crack,
				float[] shade) {
			for (int i = 0; i < 8; i++) {
				// Bit 0 picks x1, bit 1 picks y1 and bit 2 picks z1 for corner i.
				pl.place((i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1, c[i]);
			}
			face(cx, floor, 3, 7, 6, 2, end, dim(tint, shade, 0), crack, FULL);
			face(cx, floor, 4, 5, 1, 0, end, dim(tint, shade, 1), crack, FULL);
			face(cx, floor, 7, 3, 1, 5, side, dim(tint, shade, 2), crack, FULL);
			face(cx, floor, 2, 6, 4, 0, side, dim(tint, shade, 3), crack, FULL);
			face(cx, floor, 6, 7, 5, 4, side, dim(tint, shade, 4), crack, FULL);
			face(cx, floor, 3, 2, 0, 1, side, dim(tint, shade, 5), crack, FULL);
		}

		private static int dim(int tint, float[] shade, int i) {
			if (shade == null) return tint;
			// The grey carries alpha 0xFF, so the tint's alpha is kept. For example, shade 0.5
			// gives v = 128.
			int v = Math.round(255 * Math.max(0f, Math.min(1f, shade[i])));
			return mul(tint, 0xFF000000 | v << 16 | v << 8 | v);
		}

		/**
		 * A cube painted from one texture of size {@code tw} by {@code th}, with
		 * {@code regions} giving each face's {@code {u, v, width, height}}.
		 */
		void skinned(float cx, float floor, double x0, double y0, double z0, double x1, double y1,
				double z1, Placer pl, Identifier tex, int tw, int th, int[][] regions, int tint) {
			for (int i = 0; i < 8; i++) {
				pl.place((i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1, c[i]);
			}
			int[][] q = new int[6][];
			for (int i = 0; i < 6; i++) {
				q[i] = new int[] {regions[i][0], regions[i][1], regions[i][2], regions[i][3], tw, th};
			}
			// The skinned region order is up, +x, +z, -x, -z, down, which differs from the shade
			// order of cube().
			face(cx, floor, 2, 3, 7, 6, tex, tint, null, q[0]);
			face(cx, floor, 7, 3, 1, 5, tex, tint, null, q[1]);
			face(cx, floor, 6, 7, 5, 4, tex, tint, null, q[2]);
			face(cx, floor, 2, 6, 4, 0, tex, tint, null, q[3]);
			face(cx, floor, 3, 2, 0, 1, tex, tint, null, q[4]);
			face(cx, floor, 4, 5, 1, 0, tex, tint, null, q[5]);
		}

		private void face(float cx, float floor, int o, int a, int b, int d, Identifier tex,
				int tint, Identifier crack, int[] uv) {
			// the face's own axes: right along a, down along d; b is the far corner
			double[] po = c[o], pa = c[a], pd = c[d], pb = c[b];
			double ux = pa[0] - po[0], uy = pa[1] - po[1], uz = pa[2] - po[2];
			double vx = pd[0] - po[0], vy = pd[1] - po[1], vz = pd[2] - po[2];
			double[] mid = new double[3];
			for (double[] q : c) { mid[0] += q[0] / 8; mid[1] += q[1] / 8; mid[2] += q[2] / 8; }
			double fx = (po[0] + pb[0]) / 2, fy = (po[1] + pb[1]) / 2, fz = (po[2] + pb[2]) / 2;
			// the normal is turned to point away from the cube's centre
			double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
			if (nx * (fx - mid[0]) + ny * (fy - mid[1]) + nz * (fz - mid[2]) < 0) {
				nx = -nx;
				ny = -ny;
				nz = -nz;
			}
			double nlen = Math.sqrt(nx * nx + ny * ny + nz * nz);
			// A face collapsed to zero area has no normal and is skipped.
			if (nlen < 1e-9) return;
			nx /= nlen;
			ny /= nlen;
			nz /= nlen;
			// faces turned away from the viewer are not drawn
			if (nx + 0.8D * ny + nz <= 0.02D) return;
			float ox = sx(cx, po[0], po[2]), oy = sy(floor, po[0], po[1], po[2]);
			float ax = sx(cx, pa[0], pa[2]) - ox, ay = sy(floor, pa[0], pa[1], pa[2]) - oy;
			float bx = sx(cx, pd[0], pd[2]) - ox, by = sy(floor, pd[0], pd[1], pd[2]) - oy;
			float lit = (float) Math.max(0, Math.min(1, (nx * LIGHT[0] + ny * LIGHT[1] + nz * LIGHT[2]) * 1.15D));
			int shade = light(lit);
			// The matrix maps one texel to a step of width/uv[2] along a and height/uv[3] along d,
			// so any region size fills the face.
			faces.add(new Face(depth(fx, fy, fz),
					new Matrix3x2f(ax / uv[2], ay / uv[2], bx / uv[3], by / uv[3], ox, oy), tex,
					mul(shade, tint), crack, uv));
		}

		/** A flat quad with a whole texture, never culled. */
		void quad(float cx, float floor, double[] o, double[] a, double[] d, Identifier tex, int tint) {
			float ox = sx(cx, o[0], o[2]), oy = sy(floor, o[0], o[1], o[2]);
			float ax = sx(cx, a[0], a[2]) - ox, ay = sy(floor, a[0], a[1], a[2]) - oy;
			float bx = sx(cx, d[0], d[2]) - ox, by = sy(floor, d[0], d[1], d[2]) - oy;
			// The midpoint of a and d is the centre of the parallelogram o, a, d.
			double mx = (a[0] + d[0]) / 2, my = (a[1] + d[1]) / 2, mz = (a[2] + d[2]) / 2;
			faces.add(new Face(depth(mx, my, mz),
					new Matrix3x2f(ax / 16f, ay / 16f, bx / 16f, by / 16f, ox, oy), tex, tint, null, FULL));
		}

		void flush(Gfx g) {
			// Ascending depth paints the farthest faces first. List.sort is stable, so equal
			// depths keep insertion order and a crack stays right after its own face.
			faces.sort(Comparator.<Face>comparingDouble(Face::depth));
			for (Face f : faces) {
				blit(g, f.pose(), f.tex(), f.tint(), f.uv());
				if (f.crack() != null) blit(g, f.pose(), f.crack(), 0x70000000, FULL);
			}
			// Clearing lets one Painter be reused frame after frame.
			faces.clear();
		}

		interface Placer {
			void place(double x, double y, double z, double[] out);
		}
	}

	/** One texture region mapped onto a parallelogram; a mirrored pose is flipped back. */
	static void blit(Gfx g, Matrix3x2f pose, Identifier tex, int tint, int[] uv) {
		int w = uv[2];
		int h = uv[3];
		g.push();
		g.mul(pose);
		// A pose with a negative determinant is flipped back across the width, and the u range is
		// read backwards from uv[0] + w.
		boolean mirrored = pose.determinant() < 0f;
		if (mirrored) {
			g.translate(w, 0f);
			g.scale(-1f, 1f);
		}
		g.blit(tex, 0, 0, mirrored ? uv[0] + w : uv[0], uv[1], w, h, mirrored ? -w : w, h, uv[4], uv[5], tint);
		g.pop();
	}

	/** Options for drawing a tree. */
	static final class Look {
		/** Which kinds of cells are drawn. */
		boolean leaves = true, logs = true;
		/** The stump's cut shape, {@link Cut#WHOLE} for none. */
		int cutBox = Cut.WHOLE;
		/** The destroy stage shown on the stump, {@code -1} for none. */
		int crack = -1;
		/** Hides the bottom trunk cell. */
		boolean stumpGone;
		/** How many placed cells are drawn. */
		int placedShown = Integer.MAX_VALUE;
		/** Placed cells stay where they are instead of following the pose. */
		boolean placedStay;
		/** Draws only the placed cells. */
		boolean onlyPlaced;
		/** Uniform scale of every cube. */
		float scale = 1f;
		/** Leaves still drawn after the crown has gone. */
		Predicate<Cell> kept = c -> false;
		/** A cell's shade once the leaves are gone; null falls back to the shade without leaves. */
		Function<Cell, float[]> lying = c -> null;
	}

	/** Paints the tree standing. */
	static void standing(Gfx g, Painter p, float cx, float floor, Tree tree, Look look) {
		draw(g, p, cx, floor, tree, null, look);
	}

	/** Paints the tree with every cell following {@code posed}, or standing when it is null. */
	static void draw(Gfx g, Painter p, float cx, float floor, Tree tree, Pose posed,
			Look look) {
		for (Cell cell : tree.cells) {
			if (cell.leaf() && !look.leaves) continue;
			if (!cell.leaf() && !look.logs) continue;
			if (!cell.leaf() && cell.y() == 0 && look.stumpGone && cell.x() == 0 && cell.z() == 0)
				continue;
			// indexOf compares records by value, so any cell equal to a placed one counts as
			// placed. Unplaced cells get -1 and are never hidden by placedShown.
			int placedIndex = tree.placed.indexOf(cell);
			if (placedIndex >= look.placedShown || placedIndex < 0 && look.onlyPlaced) continue;
			Pose pose = placedIndex >= 0 && look.placedStay ? null : posed;

			Wood wood = tree.wood;
			int k = cell.y();
			double sxz = 1, sy = 1;
			if (pose != null) {
				// the stump stays behind; crown leaves only show while the crown is on, or if kept
				if (!cell.leaf() ? cell.y() == 0 && cell.x() == 0 && cell.z() == 0
						: !pose.s.leaves && !look.kept.test(cell)) continue;
				float[] pc = !cell.leaf() ? pose.tl.pop(k, pose.s.tau, pose.pop) : null;
				if (pc != null) {
					// A fully popped log is skipped rather than drawn as a zero-size cube.
					if (pc[0] <= 0.001F) continue;
					sxz = pc[0];
					sy = pc[1];
				}
			}
			double x0 = cell.x() - 0.5D, z0 = cell.z() - 0.5D, y0 = cell.y();
			double bx0 = x0, bx1 = x0 + 1, by0 = y0, by1 = y0 + 1, bz0 = z0, bz1 = z0 + 1;
			// the stump is trimmed to the cut box
			boolean broken = !cell.leaf() && k == 0 && look.cutBox != Cut.WHOLE;
			if (broken) {
				int box = look.cutBox;
				if (Cut.empty(box)) continue;
				// Cut bounds are in sixteenths of a block: lo 4 and hi 12 keep the middle half.
				// Only x and z are trimmed; the stump keeps its full height.
				bx0 = x0 + Cut.lo(box, 0) / 16D;
				bx1 = x0 + Cut.hi(box, 0) / 16D;
				bz0 = z0 + Cut.lo(box, 2) / 16D;
				bz1 = z0 + Cut.hi(box, 2) / 16D;
			}
			// a popping log shrinks about its centre
			if (sxz != 1 || sy != 1) {
				double mx = (bx0 + bx1) / 2, my = (by0 + by1) / 2, mz = (bz0 + bz1) / 2;
				bx0 = mx + (bx0 - mx) * sxz;
				bx1 = mx + (bx1 - mx) * sxz;
				bz0 = mz + (bz0 - mz) * sxz;
				bz1 = mz + (bz1 - mz) * sxz;
				by0 = my + (by0 - my) * sy;
				by1 = my + (by1 - my) * sy;
			}
			// Scaling is about the world origin, not the cell's centre, and happens before posing.
			if (look.scale != 1) {
				float s = look.scale;
				bx0 *= s; bx1 *= s; by0 *= s; by1 *= s; bz0 *= s; bz1 *= s;
			}
			// a leaf whose centre would sink below the ground is not drawn
			if (pose != null && cell.leaf()) {
				double[] c = new double[3];
				pose.place(cell.x(), cell.y() + 0.5D, cell.z(), k, true, c);
				if (c[1] < 0) continue;
			}
			Painter.Placer pl = pose == null
					? (x, y, z, out) -> { out[0] = x; out[1] = y; out[2] = z; }
					: (x, y, z, out) -> pose.place(x, y, z, k, cell.leaf(), out);
			// a placed cell lies on its side, turned about its centre
			if (placedIndex >= 0) {
				Painter.Placer upright = pl;
				double mid = cell.y() + 0.5D, along = cell.z();
				// This turns the cube 90 degrees about the x axis through its centre: its top (y =
				// mid + 0.5) moves to z = along + 0.5.
				pl = (x, y, z, out) -> upright.place(x, mid - (z - along), along + (y - mid), out);
			}
			// Destroy stages above 9 show stage 9.
			Identifier crack = !cell.leaf() && k == 0 && look.crack >= 0 ? Stage.tex("destroy_stage_" + Math.min(9, look.crack)) : null;
			// shade() allocates a fresh array each call, so the edits below do not leak between
			// cells. Placed cells get no shade, only the plain tint.
			float[] sh = placedIndex >= 0 ? null : tree.shade(cell, true);
			// once the leaves are gone, the shade fades to the one without them
			if (sh != null && pose != null && !pose.s.leaves) {
				float[] open = look.lying.apply(cell);
				if (open == null) open = tree.shade(cell, false);
				// The fade starts one tau before leavesGone and completes four tau later. With
				// leavesGone 10: tau 9 gives 0, tau 11 gives 0.5, tau 13 gives 1.
				float f = (float) Math.max(0, Math.min(1, (pose.s.tau - (pose.tl.leavesGone - 1)) / 4D));
				for (int i = 0; i < 6; i++) sh[i] += (open[i] - sh[i]) * f;
			}
			// a posed log keeps its end faces lit
			if (sh != null && pose != null && !cell.leaf()) {
				// Only indices 0 and 1, the standing up and down faces, are raised; they are the
				// log's ends.
				for (int i = 0; i < 2; i++) sh[i] = Math.max(sh[i], 0.85F);
			}
			// Logs use tint -1 (opaque white), which leaves their shade unchanged.
			if (cell.leaf()) p.cube(cx, floor, bx0, by0, bz0, bx1, by1, bz1, pl,
					tree.wood.leaf(), tree.wood.leaf(), tree.wood.foliage(), null, sh);
			else if (broken) p.cube(cx, floor, bx0, by0, bz0, bx1, by1, bz1, pl,
					wood.strippedSide(), wood.strippedEnd(), -1, crack, sh);
			else p.cube(cx, floor, bx0, by0, bz0, bx1, by1, bz1, pl,
					wood.side(), wood.end(), -1, cell.x() == 0 && cell.z() == 0 ? crack : null, sh);
		}
	}

	/** A log lying on the ground along x. */
	static void lyingLog(Painter p, float cx, float floor, Wood wood, double x, double z) {
		lyingLog(p, cx, floor, wood, x, z, null);
	}

	/** {@link #lyingLog} with standing shades, which are turned to the lying faces. */
	static void lyingLog(Painter p, float cx, float floor, Wood wood, double x, double z, float[] sh) {
		// Each face takes the standing shade of the world direction it faces once laid down. The
		// local top turns to +x and gets sh[2]; the local +x turns to face down and gets sh[1].
		float[] sr = sh == null ? null : new float[] {sh[2], sh[3], sh[1], sh[0], sh[4], sh[5]};
		p.cube(cx, floor, x - 0.5, 0, z - 0.5, x + 0.5, 1, z + 0.5,
				(px, py, pz, out) -> { out[0] = x + (py - 0.5); out[1] = 0.5 - (px - x); out[2] = pz; },
				wood.side(), wood.end(), -1, null, sr);
	}

	static void restingLeaf(Painter p, float cx, float floor, Wood wood, double x, double y, double z) {
		restingLeaf(p, cx, floor, wood, x, y, z, null);
	}

	/** A leaf cube at rest, with optional face shades. */
	static void restingLeaf(Painter p, float cx, float floor, Wood wood, double x, double y, double z, float[] sh) {
		p.cube(cx, floor, x - 0.5, y, z - 0.5, x + 0.5, y + 1, z + 0.5, (px, py, pz, out) -> { out[0] = px; out[1] = py; out[2] = pz; },
				wood.leaf(), wood.leaf(), wood.foliage(), null, sh);
	}

	/** A small dropped block item, turned by {@code spin} about the vertical. */
	static void droppedBlock(Painter p, float cx, float floor, Identifier side, Identifier end, int tint,
			double x, double y, double z, double spin) {
		// The block is 0.25 wide and tall, spun about its own vertical axis, then moved to (x, y,
		// z).
		double u = 0.125D, c = Math.cos(spin), sn = Math.sin(spin);
		p.cube(cx, floor, -u, 0, -u, u, u * 2, u, (px, py, pz, out) -> {
			out[0] = x + px * c - pz * sn;
			out[1] = y + py;
			out[2] = z + px * sn + pz * c;
		}, side, end, tint, null);
	}

	/** A sapling as two crossed quads, grown to height {@code h}. */
	static void plant(Painter p, float cx, float floor, Identifier tex, double x, double z, double h) {
		if (h <= 0.01) return;
		// Each crossed quad runs corner to corner, 0.9h across its diagonal.
		double w = 0.45D * h;
		p.quad(cx, floor, new double[] {x - w, h, z - w}, new double[] {x + w, h, z + w}, new double[] {x - w, 0, z - w}, tex, light(0.85F));
		p.quad(cx, floor, new double[] {x - w, h, z + w}, new double[] {x + w, h, z - w}, new double[] {x - w, 0, z + w}, tex, light(0.7F));
	}

	/** Paints the ground shadows of the tree's low cells, following {@code posed} as {@link #draw} does. */
	static void shadows(Gfx g, float cx, float floor, Tree tree, Pose posed, Look look) {
		double[] q = new double[3];
		for (Cell cell : tree.cells) {
			int placedIndex = tree.placed.indexOf(cell);
			if (placedIndex < 0 && look.onlyPlaced) continue;
			Pose pose = placedIndex >= 0 && look.placedStay ? null : posed;
			if (cell.leaf() && !look.leaves
					|| !cell.leaf() && cell.y() == 0 && look.stumpGone && cell.x() == 0 && cell.z() == 0
					|| placedIndex >= look.placedShown
					|| pose != null && cell.leaf() && !pose.s.leaves && !look.kept.test(cell)
					|| pose != null && !cell.leaf() && cell.y() == 0 && cell.x() == 0 && cell.z() == 0)
				continue;
			double x = cell.x(), y = cell.y() + 0.5D, z = cell.z();
			if (pose != null) {
				if (!cell.leaf()) {
					float[] pc = pose.tl.pop(cell.y(), pose.s.tau, pose.pop);
					if (pc != null && pc[0] <= 0.001F) continue;
				}
				pose.place(x, y, z, cell.y(), cell.leaf(), q);
				x = q[0];
				y = q[1];
				z = q[2];
			}
			// only cells near the ground cast a shadow
			double above = y - 0.5D;
			if (above > 2.5D) continue;
			float size = cell.leaf() ? 0.8F : 1F;
			shadow(g, sx(cx, x, z), sy(floor, x, 0, z), size, above);
		}
	}

	/** One shadow, fading with the height {@code h} of what casts it. */
	static int light(float lit) {
		int r = channel(0.62F, 1.08F, lit), g = channel(0.58F, 1.04F, lit), b = channel(0.68F, 0.98F, lit);
		return 0xFF000000 | r << 16 | g << 8 | b;
	}

	private static int channel(float shade, float lift, float lit) {
		return Math.round(255 * Math.min(1F, shade + (lift - shade) * lit));
	}

	/** Multiplies two ARGB colours channel by channel, alpha included. */
	static int mul(int a, int b) {
		int r = (a >> 16 & 0xFF) * (b >> 16 & 0xFF) / 255;
		int g = (a >> 8 & 0xFF) * (b >> 8 & 0xFF) / 255;
		int bl = (a & 0xFF) * (b & 0xFF) / 255;
		// Using >>> keeps alpha unsigned. Integer division makes 0xFF an exact identity: 255 * 255
		// / 255 = 255.
		int al = (a >>> 24) * (b >>> 24) / 255;
		return al << 24 | r << 16 | g << 8 | bl;
	}

	/** One shadow, fading with the height {@code h} of what casts it. */
	static void shadow(Gfx g, float x, float y, float size, double h) {
		float a = g.alpha;
		// Heights at or below 0 keep the full 0.6 factor. The caller's alpha is restored after
		// drawing.
		g.alpha *= (float) Math.max(0, Math.min(1, 1 - h * 0.4D)) * 0.6F;
		g.pushTranslate(x, y);
		g.scale(K, K);
		Diorama.shadow(g, 0f, 0f, size);
		g.pop();
		g.alpha = a;
	}

}
