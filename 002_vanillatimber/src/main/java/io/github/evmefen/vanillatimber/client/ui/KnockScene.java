/*
 * Plays a loop in which a chopped oak falls onto a zombie, knocks it back, and, with enough trunk
 * damage, tints it, tips it over and removes it in a cloud. The tree and its timeline are built
 * once; each render call derives the loop time, finds the tick when the trunk reaches the zombie,
 * and replays the knockback tick by tick. Then it draws the tree, zombie, particles, arm, end
 * curtain and an off notice.
 */
package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Config;

import net.minecraft.resources.Identifier;

/**
 * El tronco al caer empuja a un zombi; con daño de tronco se pone rojo y, si
 * el daño le alcanza, se tumba y desaparece en una nube.
 */
final class KnockScene extends TreeScene {

    private static final float START = 350f, REST = 1600f, CLEAR = 300f;
    /**
     * Knockback strength is trunk speed times PER_SPEED, clamped to MIN..MAX.
     */
    private static final double PER_SPEED = 1.0, MIN = 0.4, MAX = 1.0;
    /* posición del zombi en el suelo */
    private static final double ZX = -2.5, ZZ = 2.6;
    /**
     * Trunk damage at or above this kills the zombie; any lower positive damage only tints it.
     */
    private static final int HEALTH = 20;
    private static final Identifier SKIN =
            Identifier.tryParse("textures/entity/zombie/zombie.png");

    private final Grove.Tree tree = new Grove.Tree(Grove.OAK, 4);
    /**
     * Built once, with no poof style and no landing blocks.
     */
    private final Timeline tl = tree.timeline(false, 0);

    @Override
    public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
        boolean knock = on(Config.Key.KNOCKBACK); int damage = get(Config.Key.TRUNK_DAMAGE);
        float broke = 950f;
        float period = broke + tl.end * MS + REST + CLEAR;
        float time = time(c, period, knock, damage);

        float cx = cx(x, w), floor = y + STUMP_Y;
        Diorama.backdrop(g, x + (w - Diorama.W) / 2, y);

        /* el tick en que el tronco llega al zombi y su velocidad en ese punto */
        double rho = Math.hypot(2, 1);
        // The zombie sits about 2 blocks out and 3 back, so the trunk reaches it near 33.7
        // degrees. tl.p holds hundredths of a degree. Speed is the angular step of that tick, in
        // radians, times the radius rho ≈ 2.24. A 5 degree step gives ≈ 0.195, which the clamp
        // raises to 0.4.
        double reach = Math.toDegrees(Math.atan2(2, 3));
        int hit = -1; double speed = 0;
        for (int idx = 1; idx <= tl.end; idx++) {
            if (tl.p[idx] / 100.0 >= reach) { hit = idx; speed = rho * Math.toRadians((tl.p[idx] - tl.p[idx-1]) / 100.0); break; }
        }
        double strength = Math.min(MAX, Math.max(MIN, speed * PER_SPEED));   /* empuje según la velocidad, entre MIN y MAX */

        double tau = (time - broke) / MS;
        // -1 when the angle never reaches the zombie, so struck stays false.
        double since = hit < 0 ? -1 : tau - hit;
        /* se simula tick a tick como el juego (gravedad y rozamiento) y se
         * interpola entre ticks */
        boolean struck = knock && since >= 0;
        double zx = ZX, zy = 0;
        if (struck) {
            double vx = -strength, vy = Math.min(0.4, strength);
            double px = zx, py = zy;
            // Runs one more step than whole ticks elapsed, keeping the previous position so the
            // fractional tick can be interpolated.
            for (int step = 0; step <= (int) since; step++) {
                px = zx; py = zy; zx += vx; zy += vy;
                // Each tick applies gravity 0.08 and drag 0.98 to vy. On the ground vx is
                // multiplied by 0.546, in the air by 0.91.
                vy = (vy - 0.08) * 0.98; if (zy <= 0) { zy = 0; vy = 0; vx *= 0.546; } else vx *= 0.91;
            }
            double a = since - (int) since; zx = px + (zx - px) * a; zy = py + (zy - py) * a;
        }
        // The red tint lasts 10 ticks after the hit, or permanently if it dies.
        boolean hurt = struck && damage > 0 && since < 10;
        boolean dies = struck && damage >= HEALTH;
        // Tips over across 20 ticks, then disappears; its cloud plays from tick 20 to 28.
        double fallOver = dies ? Math.min(1, since / 20) : 0;    /* se tumba al morir */
        boolean gone = dies && since >= 20;

        chopAndFall(g, tree, tl, cx, floor, time, START);
        if (!gone) {
            Grove.shadow(g, Grove.sx(cx, zx, ZZ), Grove.sy(floor, zx, 0, ZZ), 0.7f, zy);
            zombie(cx, floor, zx, zy, ZZ, fallOver, !hurt && !dies ? 0xffffffff : 0xffff8f8f);
        }
        painter.flush(g);
        burst(g, tree, tl, cx, floor, time, broke);
        if (gone && since < 28) poofAt(g, cx, floor, zx, ZZ, (float) (since - 20));

        mine(g, cx, floor, time, START);
        attack(g, c, x, y, w, time >= START && time < broke);
        float clear = period - CLEAR;
        if (time >= clear) Diorama.curtain(g, x, y, w, h, (time - clear) / 270f);
        if (!knock) Diorama.note(g, x, y, w, h, t("off.knockback"));
    }

    /** Nube de muerte: cinco puffs donde estaba el zombi. */
    private static void poofAt(Gfx g, float cx, float floor, double x, double z, float age) {
        if (age < 0) return;
        for (int i = 0; i < 5; i++) {
            // i%3 gives x offsets -0.3, 0, 0.3, and i/3 gives rows at z -0.2 and +0.2: three puffs
            // in front, two behind.
            double ox = (i % 3 - 1) * 0.3, oz = (i / 3 - .5) * 0.4;
            double rise = 0.3 + age * 0.04 + i * 0.1;
            float s = 12;
            g.pushTranslate(Grove.sx(cx, x + ox, z + oz) - s/2f, Grove.sy(floor, x + ox, rise, z + oz) - s/2f);
            g.scale(s / 8f, s / 8f);
            g.blit(Identifier.tryParse("vanilla_timber:textures/particle/poof_small_" + Math.min(7, (int) age) + ".png"),
                    0, 0, 0, 0, 8, 8, 8, 8, 8, 8, 0xffffffff);
            g.pop();
        }
    }

    /** El zombi con la skin vanilla, tumbado según over (0 a 1) y teñido con tint. */
    private void zombie(float cx, float floor, double x, double y, double z,
                        double over, int tint) {
        // Model coordinates are in pixels (1/16 block) and rotate about the x axis by up to 90
        // degrees.
        double ang = over * Math.PI / 2, ca = Math.cos(ang), sa = Math.sin(ang);
        Grove.Painter.Placer pl = (px, py, pz, out) -> {
            double mx = px / 16, my = py / 16, mz = pz / 16;
            out[0] = x + mx; out[1] = y + my * ca - mz * sa; out[2] = z + my * sa + mz * ca;
        };
        // Each part lists six texture rectangles (u, v, width, height) on the 64×64 skin.
        int[][] leg = {{4,16,4,4},{0,20,4,12},{4,20,4,12},{8,20,4,12},{12,20,4,12},{8,16,4,4}};
        int[][] body = {{20,16,8,4},{20,20,8,12},{16,20,4,12},{32,20,8,12},{28,20,4,12},{28,16,8,4}};
        int[][] head = {{8,0,8,8},{8,8,8,8},{0,8,8,8},{24,8,8,8},{16,8,8,8},{16,0,8,8}};
        int[][] arm = {{44,20,4,12},{48,16,4,4},{40,20,4,12},{44,16,4,4},{48,20,4,12},{52,20,4,12}};
        // Both legs share one texture and differ only in z. The arms reach forward along x at
        // shoulder height 18–22.
        painter.skinned(cx, floor, -2, 0, -4, 2, 12, 0, pl, SKIN, 64, 64, leg, tint);
        painter.skinned(cx, floor, -2, 0, 0, 2, 12, 4, pl, SKIN, 64, 64, leg, tint);
        painter.skinned(cx, floor, -2, 12, -4, 2, 24, 4, pl, SKIN, 64, 64, body, tint);
        painter.skinned(cx, floor, 0, 18, -8, 12, 22, -4, pl, SKIN, 64, 64, arm, tint);
        painter.skinned(cx, floor, 0, 18, 4, 12, 22, 8, pl, SKIN, 64, 64, arm, tint);
        painter.skinned(cx, floor, -4, 24, -4, 4, 32, 4, pl, SKIN, 64, 64, head, tint);
    }

}
