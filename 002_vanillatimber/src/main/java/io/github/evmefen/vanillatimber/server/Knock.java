package io.github.evmefen.vanillatimber.server;

import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.clamp;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import io.github.evmefen.vanillatimber.core.Timeline;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Knockback from the falling tree.
 *
 * <p>Mobs swept by the trunk or crown between two ticks until impact are knocked back with a strength proportional to how fast the tree sweeps past them, clamped between {@link #MIN} and {@link #MAX}. Enemies without a custom name also take {@link Config.Key#TRUNK_DAMAGE}.
 *
 * <p>Three samples per swept step against the mobs inside the swept box; each mob is knocked at most once per fall.
 */
final class Knock {
    /** Knockback strength gained per block of sweep speed. */
    static final double PER_SPEED = 1.0;

    /** Gentlest push sent. */
    static final double MIN = 0.4;

    /** The strongest push. */
    static final double MAX = 1.0;

    /** Margin added to the mob's half extents. */
    private static final double SLACK = 0.1;

    private final Fall f;
    private final int last;
    private final double dirX;
    private final double dirZ;
    private final double reach;
    private final double trunk;
    private final double crown;
    private final double lz;
    private final IntOpenHashSet hit = new IntOpenHashSet();

    private double ns;
    private int frames;
    private double maxNs;

    Knock(Fall f) {
        this.f = f;
        // Stays -1 when the timeline has no IMPACT event. step() then never sweeps.
        int impact = -1;
        for (Timeline.Event e : f.tl.events) {
            if (e.kind() == Timeline.Kind.IMPACT) {
                impact = e.tick();
                break;
            }
        }
        last = impact;
        // Horizontal unit vector of the fall direction.
        Vec3 d = Fx.local(Vec3.ZERO, 90.0, f.yaw(), 1.0, 0.0);
        double len = Math.hypot(d.x, d.z);
        dirX = d.x / len;
        dirZ = d.z / len;
        // Pivot to tip: tree height plus half a block.
        reach = f.tree.spec().h() + 0.5;
        // hw and cw are scaled by 1000; dividing gives blocks. The crown half-width is never
        // narrower than the trunk's.
        trunk = f.tree.hw() / 1000.0;
        crown = Math.max(trunk, f.tree.cw() / 1000.0);
        lz = f.lz;
    }

    double meanMs() {
        // 0 with no timed frames. Nanoseconds divided by 1,000,000 give milliseconds.
        return frames == 0 ? 0 : ns / frames / 1_000_000.0;
    }

    double maxMs() {
        return maxNs / 1_000_000.0;
    }

    int frames() {
        return frames;
    }

    /** Tests the volume swept by the tree from the angle of tick n-1 to the angle of tick n. */
    void step(int n) {
        // n starts at 1 because sweep reads the angle of tick n-1. Ticks after impact are not
        // tested.
        if (n < 1 || n > last || last < 0 || !Config.on(Config.Key.KNOCKBACK)) {
            return;
        }
        // Timing is gathered only when Falls.timed() is on; the sweep runs either way.
        boolean timed = Falls.timed();
        long t0 = timed ? System.nanoTime() : 0;
        sweep(n);
        if (timed) {
            long dt = System.nanoTime() - t0;
            ns += dt;
            maxNs = Math.max(maxNs, dt);
            frames++;
        }
    }

    private void sweep(int n) {
        Timeline tl = f.tl;
        // Angles are stored in hundredths of a degree: 4500 is 45.0°.
        double p0 = tl.p[n - 1] / 100.0;
        double p1 = tl.p[n] / 100.0;
        // The range is widened by 0.01° so a contact exactly at a step's end angle is not lost to
        // rounding.
        double lo = Math.min(p0, p1) - 0.01;
        double hi = Math.max(p0, p1) + 0.01;
        double px = f.x;
        double py = f.y0 + tl.dy[n];
        double pz = f.z;
        double minX = px;
        double maxX = px;
        double minY = py;
        double maxY = py;
        double minZ = pz;
        double maxZ = pz;
        // Samples at the start, middle and end of the step, i = 0, 1, 2.
        for (int i = 0; i <= 2; i++) {
            double p = p0 + (p1 - p0) * i / 2;
            double sp = sin(toRadians(p));
            double cp = cos(toRadians(p));
            // Tip position rotated by p about the pivot, with lz as a sideways offset from the
            // trunk axis. At p = 0 the tip is at py + reach.
            double tx = px + dirX * (reach * sp + lz * cp);
            double ty = py + reach * cp - lz * sp;
            double tz = pz + dirZ * (reach * sp + lz * cp);
            minX = Math.min(minX, tx);
            maxX = Math.max(maxX, tx);
            minY = Math.min(minY, ty);
            maxY = Math.max(maxY, ty);
            minZ = Math.min(minZ, tz);
            maxZ = Math.max(maxZ, tz);
        }
        // Margin: crown radius + room for the hitbox + how far the arc bulges past the sampled
        // points.
        double pad = crown + 2.0 + reach * (1 - cos(toRadians(abs(p1 - p0) / 2)));
        AABB box = new AABB(minX, minY, minZ, maxX, maxY, maxZ).inflate(pad);
        List<Mob> mobs = f.level.getEntitiesOfClass(
                Mob.class,
                box,
                candidate -> candidate.isAlive()
                        && !candidate.isSpectator()
                        && !candidate.isPassenger()
                        && !hit.contains(candidate.getId()));
        if (mobs.isEmpty()) {
            return;
        }
        // Multiplied by the mob's distance from the pivot, this gives the arc length swept per
        // tick there.
        double stepRad = toRadians(abs(p1 - p0));
        for (Mob e : mobs) {
            double speed = test(e, px, py, pz, lo, hi, stepRad);
            if (speed >= 0) {
                knock(e, speed);
            }
        }
    }

    /**
     * Returns the sweep speed at the mob if the trunk or crown touches it within the swept angle
     * range, else -1.
     */
    private double test(Mob e, double px, double py, double pz, double lo, double hi, double stepRad) {
        double w = e.getBbWidth() / 2 + SLACK;
        double h = e.getBbHeight() / 2 + SLACK;
        double rx = e.getX() - px;
        double ry = e.getY() + e.getBbHeight() / 2 - py;
        double rz = e.getZ() - pz;
        // a is the mob's offset along the fall direction, s its sideways offset, and ry its height
        // above the pivot.
        double a = rx * dirX + rz * dirZ;
        double s = rz * dirX - rx * dirZ;
        // The 1e-3 floor keeps the fhi/rho and flo/rho divisions finite for a mob at the pivot.
        double rho = Math.max(Math.hypot(a, ry), 1e-3);
        double phi = toDegrees(atan2(a, ry));
        double band = crown + Math.max(w, h);
        double flo = lz - band;
        double fhi = lz + band;
        // Angles at which the trunk axis passes within band of the mob's perpendicular offset.
        // clamp keeps asin defined when rho is smaller than that offset.
        double bandLo = phi - toDegrees(asin(clamp(fhi / rho, -1, 1)));
        double bandHi = phi - toDegrees(asin(clamp(flo / rho, -1, 1)));
        double from = Math.max(lo, bandLo);
        double to = Math.min(hi, bandHi);
        // The contact band and this step's angles do not overlap, so there is no hit in this step.
        if (from > to) {
            return -1;
        }
        for (int i = 0; i <= 2; i++) {
            double p = from + (to - from) * i / 2;
            double pr = toRadians(p);
            double th = toRadians(phi - p);
            double u = rho * cos(th);
            double off = rho * sin(th);
            // u is the mob's distance along the trunk from the pivot. Slightly below the pivot or
            // past the tip plus the mob's half-width is a miss.
            if (u < -0.25 || u > reach + w) {
                continue;
            }
            boolean inCrown = u >= f.tree.spec().rs();
            double half = inCrown ? crown : trunk;
            // The mob's half-extents projected across the trunk: width counts fully when upright
            // (p = 0), height counts fully when horizontal (p = 90).
            double mf = abs(cos(pr)) * w + abs(sin(pr)) * h;
            if (abs(off - lz) <= half + mf && abs(s) <= half + w) {
                // Blocks per tick at the mob: rho 10 and a 2° step give 10 × 0.0349 ≈ 0.35, which
                // knock() raises to MIN.
                return rho * stepRad;
            }
        }
        return -1;
    }

    private void knock(Mob e, double speed) {
        // Recorded first; sweep's filter then keeps this mob out of every later step of the same
        // fall.
        hit.add(e.getId());
        ServerLevel level = f.level;
        // Speed 0.7 gives strength 0.7. Speed 0.2 is raised to 0.4 and speed 3 is lowered to 1.0.
        double strength = Math.min(MAX, Math.max(MIN, speed * PER_SPEED));
        int damage = Config.get(Config.Key.TRUNK_DAMAGE);
        // Motion before the hurt, restored after it so only the knockback below moves the mob.
        Vec3 v0 = e.getDeltaMovement();
        // A removed cutter falls back to the generic source instead of being credited with the
        // hit.
        DamageSource src =
                f.cutter.isRemoved()
                        ? level.damageSources().generic()
                        : level.damageSources().fallingBlock(f.cutter);
        if (damage > 0 && e instanceof Enemy && !e.hasCustomName()) {
            e.hurtServer(level, src, damage);
            e.setDeltaMovement(v0);
        }
        // knockback pushes away from the given direction, so negating it pushes the mob along the
        // fall.
        e.knockback(strength, -dirX, -dirZ, src, damage);
        // Sync the new motion to clients.
        e.hurtMarked = true;
        Fx.bonk(level, new Vec3(e.getX(), e.getY() + e.getBbHeight() / 2, e.getZ()));
    }
}
