/*
 * Loops an animated preview of the chop-count setting. The number of chops comes from the tree's
 * log count and the curve setting, or is 1 when the setting is off. The swings are laid out one
 * after another, separated by GAP, followed by the Timeline-driven fall. After the fall, log items
 * pop out and the leaves burst. A curtain then fades the stage before the loop restarts.
 */
package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Cut;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Chops;
import io.github.evmefen.vanillatimber.server.Config;

/**
 * Preview of the chop count: the tree takes several chops, each cutting deeper, before it
 * falls.
 */
final class ChopScene extends TreeScene {
    /**
     * Milliseconds: the delay before the first swing, the pause between swings, the hold after the
     * fall, and the curtain fade.
     */
    private static final float START = 350, GAP = 250, REST = 1300, CLEAR = 300;
    private final Grove.Tree tree = new Grove.Tree(Grove.OAK, 4);
    private Timeline tl;

    @Override
    public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
        boolean chops = on(Config.Key.CHOPS);
        int curve = get(Config.Key.CHOP_CURVE);
        int logs = 0;
        for (boolean b : tree.logRings) {
            if (b) {
                logs++;
            }
        }
        int needed = chops ? Chops.needed(logs, curve) : 1;
        // The timeline is built lazily on first render and then reused, since the tree never
        // changes.
        if (tl == null) {
            tl = tree.timeline(false, 0);
        }
        // With 3 chops, the tree breaks at 350 + 3·MINE + 2·250.
        float breakAt = START + needed * MINE + (needed - 1) * GAP;
        float period = breakAt + tl.end * MS + REST + CLEAR;
        float time = time(c, period, chops, curve);
        float cx = cx(x, w);
        float floor = y + STUMP_Y;

        Diorama.backdrop(g, x + (w - Diorama.W) / 2, y);

        // How many chops have finished, and when the current one started.
        int done = 0;
        float chopStart = START;
        // done counts swings whose MINE window has ended; chopStart ends as the start of the
        // latest swing begun.
        for (int i = 0; i < needed; i++) {
            float s = START + i * (MINE + GAP);
            if (time >= s + MINE) {
                done = i + 1;
            }
            if (time >= s) {
                chopStart = s;
            }
        }

        Grove.Look look = new Grove.Look();
        boolean fell = time >= breakAt;
        double tau = (time - breakAt) / MS;
        if (!fell) {
            // Cut depth grows with the fraction of chops finished.
            look.cutBox = Cut.upright(0, 0, 0, 0, 0, 0, Cut.step(done, needed));
            boolean mining = time >= chopStart && time < chopStart + MINE;
            // Crack stage runs 0–9 across a swing: halfway through gives stage 5; between swings
            // there is no crack (-1).
            look.crack = mining ? Math.min(9, (int) ((time - chopStart) / MINE * 10)) : -1;
            Grove.shadows(g, cx, floor, tree, null, look);
            Grove.standing(g, painter, cx, floor, tree, look);
        } else if (tau < tl.end) {
            Grove.Pose at = pose.at(tl, tree, tau);
            Grove.shadows(g, cx, floor, tree, at, look);
            Grove.draw(g, painter, cx, floor, tree, at, look);
        }

        if (fell) {
            cutLog(tree, cx, floor, tau);
            for (int k = 0; k < tree.h; k++) {
                if (tree.logRings[k] && tl.popTick[k] >= 0) {
                    // Each log item appears 3 ticks after its pop tick.
                    double born = tl.popTick[k] - 1 + 4;
                    if (tau < born) {
                        continue;
                    }
                    double[] q = new double[3];
                    // The item starts from where that log ring was placed in the falling pose at
                    // its birth tick.
                    new Grove.Pose().at(tl, tree, born).place(0, k + 0.5, 0, k, false, q);
                    // Even and odd rings drift in opposite directions.
                    logItem(tree, cx, floor, q[0], Math.max(0.0, q[1] - 0.125), q[2],
                            0.02 * (k % 2 == 0 ? 1 : -1), 0.2, tau - born, k);
                }
            }
        }
        painter.flush(g);
        if (fell && tl.leavesGone >= 0) {
            // The leaf burst starts from the pose one tick before the leaves vanish.
            Grove.Pose lp = new Grove.Pose().at(tl, tree, tl.leavesGone - 1);
            leafBurst(g, cx, floor, tree, lp, (float) (tau - (tl.leavesGone - 1)), true);
        }

        float swingFrom = Math.max(START, chopStart);
        mine(g, cx, floor, time, swingFrom);
        attack(g, c, x, y, w, time >= chopStart && time < chopStart + MINE && !fell);
        // The curtain begins after REST and reaches full cover 270 ms later.
        float clear = breakAt + tl.end * MS + REST;
        if (time >= clear) {
            Diorama.curtain(g, x, y, w, h, (time - clear) / 270.0F);
        }
        if (!chops) {
            Diorama.note(g, x, y, w, h, t("off.chops"));
        }
    }
}
