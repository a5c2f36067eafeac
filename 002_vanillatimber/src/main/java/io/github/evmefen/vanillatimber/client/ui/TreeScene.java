package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Config;

import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** Shared stage and props for the tree scenes: the attack key, the swung tool, the falling tree and its drops. */
abstract class TreeScene extends Stage {
  static final float STUMP_X = 122f, STUMP_Y = 110f;
  /**
   * The mining time in the scene's time units; dividing by MS gives ticks.
   */
  static final float MINE = 600f;
  static final int KEY_Y = 114;

  /** The tool each scene swings. */
  final Tool axe = Tool.axe();
  /** Reused across the scene's frames. */
  final Grove.Painter painter = new Grove.Painter();
  final Grove.Pose pose = new Grove.Pose();
  /** Values pinned for this scene, read instead of the live settings when set. */
  Map<Config.Key, Integer> fixed;

  /**
   * Returns this so it can be chained; passing null goes back to the live settings.
   */
  TreeScene pin(Map<Config.Key, Integer> values) { fixed = values; return this; }

  int get(Config.Key k) {
    // A pinned scene uses each key's default for keys it doesn't pin, never the live value.
    if (fixed != null) return fixed.getOrDefault(k, k.def);
    TimberSettings.Values v = TimberSettings.live;
    return v != null ? v.get(k) : Config.get(k);
  }

  /**
   * Only exactly 1 counts as on.
   */
  boolean on(Config.Key k) { return get(k) == 1; }

  float cx(int x, int w) { return x + (w - Diorama.W) / 2f + STUMP_X; }

  /** Swings the mining tool; returns the crack stage of a mine beginning at {@code mineStart}, or -1 outside it. */
  int mine(Gfx g, float cx, float floor, float time, float mineStart) {
    float mineEnd = mineStart + MINE;
    // screen() adds Diorama.AX and AY, so once it is scaled by K those offsets are taken off here,
    // leaving the pivot at (cx, floor).
    g.pushTranslate(cx - K() * Diorama.AX, floor - K() * Diorama.AY);
    g.scale(K(), K());
    axe.draw(g, 0, 0, swing(time, mineStart, mineEnd, true));
    g.pop();
    if (time < mineStart || time >= mineEnd) return -1;
    // The crack stage rises from 0 to 9 across the mining time; halfway through, 300 of 600, it is
    // 5.
    return Math.min(9, (int) ((time - mineStart) / MINE * 10f));
  }

  /** The scale the tool is drawn at. */
  static float K() { return Grove.K; }

  /** Draws the attack keybind, lit while pressed. */
  static void attack(Gfx g, Ctx c, int x, int y, int w, boolean pressed) {
    g.binding(Minecraft.getInstance().options.keyAttack, x + 46, y + KEY_Y, c.sz.fs, pressed);
  }

  /** Leaves bursting from a tree's leaf cells, {@code t} ticks in; draws those in front or those behind. */
  static void leafBurst(Gfx g, float cx, float floor, Grove.Tree tree, Grove.Pose at, float t,
      boolean front) {
    leafBurst(g, cx, floor, tree, at, t, front, c -> false);
  }

  /** As above, skipping the leaves that {@code stays} keeps in place. */
  static void leafBurst(Gfx g, float cx, float floor, Grove.Tree tree, Grove.Pose at, float t,
      boolean front, Predicate<Grove.Cell> stays) {
    // Leaves start a tick early; a life is 14 to 23 ticks, so past 24 none are left.
    t += 1f;
    if (t < 0 || t > 24) return;
    // A fixed seed gives the same leaves every frame, since each frame re-runs the flight from the
    // start.
    Random r = new Random(7);
    double[] buf = new double[3];
    for (Grove.Cell c : tree.cells) {
      if (!c.leaf()) continue;
      /* A stayed leaf still uses up its rolls, so the leaves that burst keep the same sample
       * whether or not a sibling stays. */
      boolean stay = stays.test(c);
      at.place(c.x(), c.y() + 0.5, c.z(), c.y(), true, buf);
      for (int i = 0; i < 2; i++) {
        double vx = (r.nextDouble() - 0.5) * 0.25;
        double vy = 0.05 + r.nextDouble() * 0.22;
        double vz = (r.nextDouble() - 0.5) * 0.25;
        float life = 14 + r.nextInt(10);
        int u = r.nextInt(12), v = r.nextInt(12);
        if (t >= life || stay) continue;
        double ax = buf[0], ay = buf[1], az = buf[2];
        double sx = vx, sy = vy, sz = vz;
        // Whole ticks only: gravity 0.04, drag 0.98 a tick, and a leaf that reaches the ground
        // stops there and loses 30% of its sideways speed.
        for (int k = 0; k < (int) t; k++) {
          sy -= 0.04;
          ax += sx;
          ay += sy;
          az += sz;
          sx *= 0.98;
          sy *= 0.98;
          sz *= 0.98;
          if (ay < 0) {
            ay = 0;
            sx *= 0.7;
            sz *= 0.7;
          }
        }
        // A leaf belongs to the front pass when it has moved nearer the camera than its starting
        // point.
        if ((Grove.depth(ax, ay, az) > Grove.depth(buf[0], buf[1], buf[2])) != front) continue;
        // The last 4 ticks shrink it from 3 pixels, and it is dropped once under 1.
        float s = 3f * Math.min(1f, (life - t) / 4f);
        if (s < 1f) continue;
        g.pushTranslate(Grove.sx(cx, ax, az) - s / 2, Grove.sy(floor, ax, ay, az) - s / 2);
        g.scale(s / 4f, s / 4f);
        g.blit(tree.wood.leaf(), 0, 0, u, v, 4, 4, 4, 4, 16, 16,
            Grove.mul(0xffe8e8e8, tree.wood.foliage()));
        g.pop();
      }
    }
  }

  /** Poof particles over each block of the trunk, {@code t} ticks in. */
  static void poof(Gfx g, float cx, float floor, Grove.Tree tree, Grove.Pose at, float t) {
    if (t < 0 || t >= 16) return;
    double[] buf = new double[3];
    // A fixed seed keeps the puffs the same from frame to frame.
    Random r = new Random(3);
    for (int y = 0; y < tree.h; y++)
      for (int i = 0; i < 2; i++) {
        at.place(0, y + 0.5, 0, y, false, buf);
        double dx = (r.nextDouble() - 0.5) * 1.2;
        double dz = (r.nextDouble() - 0.5) * 2.2;
        double dy = t * 0.02 + r.nextDouble() * 0.3; // drifts up a little
        // The 16 textures are poof_0 to poof_15; some puffs run a frame ahead.
        int frame = Math.min(15, (int) (t + r.nextInt(2)));
        float s = (float) ((y >= tree.rs ? 30 : 20) * (0.8 + 0.4 * r.nextDouble()));
        float px = Grove.sx(cx, buf[0] + dx, buf[2] + dz);
        float py = Grove.sy(floor, buf[0] + dx, buf[1] + dy, buf[2] + dz);
        g.pushTranslate(px - s / 2, py - s / 2);
        g.scale(s / 16f, s / 16f);
        g.blit(Identifier.tryParse(
            "vanilla_timber:textures/particle/poof_" + frame + ".png"), 0, 0, 0, 0, 16, 16, 16, 16, 16, 16, 0xffffffff);
        g.pop();
      }
  }


  /** One cut log as a dropped item: it falls, then bobs and spins. {@code t} is in ticks from the drop. */
  void logItem(Grove.Tree tree, float cx, float floor, double ax, double wy, double az,
      double vx, double vy, double t, int seed) {
    double[] land = fall(0, wy, vx, vy, t);
    double bob = land[2] >= 0 ? bob(land[2]) : 0;
    /* One spin rate for every drop, offset by the seed. */
    double spin = (t + seed * 37) / 20. * 2 * Math.PI / 10.;
    Grove.droppedBlock(painter, cx, floor, tree.wood.side(), tree.wood.end(), -1,
        ax + land[0], land[1] + bob, az, spin);
  }

  /** The log cut from the stump, {@code t} ticks after the break. */
  void cutLog(Grove.Tree tree, float cx, float floor, double t) {
    if (t < 0) return;
    logItem(tree, cx, floor, 0.1, 0.3, 0.05, 0.04, 0.2, t, 9);
  }

  /** Where block {@code k} of the tree sits in its landed pose. */
  double[] landed(Grove.Tree tree, Timeline tl, int k) {
    // A negative land tick is treated as 0.
    Grove.Pose p = new Grove.Pose().at(tl, tree, Math.max(0, tl.landTick()));
    double[] r = new double[3];
    p.place(0, k + 0.5, 0, k, false, r);
    return r;
  }

  /** Chops into the tree, cracking over the mining time, then lets it fall and drops its logs. */
  void chopAndFall(Gfx g, Grove.Tree tree, Timeline tl, float cx, float floor, float time,
      float mineStart) {
    float mineEnd = mineStart + MINE;
    // Ticks since the break, negative before it.
    double t = (time - mineEnd) / MS;
    Grove.Look look = new Grove.Look();
    if (time < mineEnd) {
      look.crack = time >= mineStart ? Math.min(9, (int) ((time - mineStart) / MINE * 10f)) : -1;
      Grove.shadows(g, cx, floor, tree, null, look);
      Grove.standing(g, painter, cx, floor, tree, look);
      return;
    }
    // The tree is drawn only until the timeline ends, but its drops keep going.
    if (t < tl.end) {
      Grove.Pose at = pose.at(tl, tree, t);
      Grove.shadows(g, cx, floor, tree, at, look);
      Grove.draw(g, painter, cx, floor, tree, at, look);
    }
    cutLog(tree, cx, floor, t);
    /* Each popped log ring drops as an item a few ticks after it leaves the tree. */
    double[] buf = new double[3];
    for (int k = 0; k < tree.h; k++) {
      if (!tree.logRings[k] || tl.popTick[k] < 0) continue;
      // Three ticks after the pop tick; a ring popped at tick 10 drops at 13.
      double dt = tl.popTick[k] - 1 + 4;
      if (t < dt) continue;
      new Grove.Pose().at(tl, tree, dt).place(0, k + 0.5, 0, k, false, buf);
      // The item starts 0.125 lower, never below the ground, and drifts left or right with every
      // other ring.
      logItem(tree, cx, floor, buf[0], Math.max(0, buf[1] - 0.125), buf[2],
          0.02 * (k % 2 == 0 ? 1 : -1), 0.2, t - dt, k);
    }
  }

  /** The crown's leaves bursting once they're gone from the tree. */
  void burst(Gfx g, Grove.Tree tree, Timeline tl, float cx, float floor, float time,
      float mineEnd) {
    double t = (time - mineEnd) / MS;
    // A negative leavesGone means no burst; the burst starts from the pose one tick before the
    // leaves go.
    if (time >= mineEnd && tl.leavesGone >= 0)
      leafBurst(g, cx, floor, tree, new Grove.Pose().at(tl, tree, tl.leavesGone - 1),
          (float) (t - (tl.leavesGone - 1)), true);
  }
}
