package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Felling attempts played as rounds: each round swings at the tree and it
 * falls or stays depending on the live settings. Two rounds when the topic
 * compares two kinds of attempt.
 */
@SuppressWarnings("DuplicateExpressions")
final class RoundScene extends TreeScene {
    enum Topic {SNEAK, TOOL, PROTECT, FEEDBACK}

    private final Topic topic;
    private final Grove.Tree tree;
    private final Tool stick = Tool.of("stick", false);
    private Timeline tl;
    private boolean joined;

    RoundScene(Topic topic) {
        this.topic = topic;
        this.tree = new Grove.Tree(Grove.OAK, 5);
        // The PROTECT topic adds a wall of six placed blocks beside the trunk: x 0, heights 0 and
        // 1, z 1 to 3. Each block goes into both cells and placed, so it is drawn with the tree
        // and can also be shown on its own.
        if (topic == Topic.PROTECT) {
            for (int py = 0; py < 2; py++) {
                for (int pz = 1; pz <= 3; pz++) {
                    Grove.Cell c = new Grove.Cell(0, py, pz, false);
                    tree.cells.add(c);
                    tree.placed.add(c);
                }
            }
        }
    }

    /**
     * The timeline is cached and rebuilt only when the wall state flips. With PROTECT off, the
     * wall counts as joined to the trunk (logRings[0]), which changes how the tree falls.
     */
    private Timeline timeline() {
        boolean wall = topic == Topic.PROTECT && !on(Config.Key.PROTECT);
        if (tl == null || wall != joined) {
            joined = wall;
            tree.logRings[0] = wall;
            tl = tree.timeline(false, 0);
        }
        return tl;
    }

    /** One attempt: whether it is made sneaking, and whether with a stick instead of the axe. */
    record Round(boolean sneak, boolean stick) {}

    private Round[] rounds() {
        boolean must = get(Config.Key.SNEAK) == 1;
        return switch (topic) {
            case SNEAK -> new Round[]{new Round(false, false), new Round(true, false)}; // sneak toggle
            case TOOL -> new Round[]{new Round(must, false), new Round(must, true)}; // axe requirement
            case PROTECT, FEEDBACK -> new Round[]{new Round(must, false)};
        };
    }

    private static final float START = 350, PLACE_AT = 100, PLACE_GAP = 100, PLACE = 650, REST = 1000, WALL_REST = 1500, CLEAR = 300;
    /** Keycap position from the diorama's left edge for the sneak topic. */
    private static final int SNEAK_KEY_X = 60;

    /**
     * FEEDBACK rounds never fell. Otherwise the SNEAK setting gates on the round's sneak flag, and
     * a stick attempt fells only while REQUIRE_AXE is off.
     */
    private boolean fells(Round r) {
        if (topic == Topic.FEEDBACK) {
            return false;
        }
        int sneak = get(Config.Key.SNEAK);
        // 0: sneaking stops the fell; 1: only a sneaking attempt fells
        if (sneak == 0 && r.sneak() || sneak == 1 && !r.sneak()) {
            return false;
        }
        return !r.stick() || !on(Config.Key.REQUIRE_AXE);
    }

    private float lead() {
        return topic == Topic.PROTECT ? PLACE : 0;
    }

    private float length(Round r) {
        // The timeline end is in ticks, so it is scaled by MS. For example, 40 ticks gives 2000
        // ms. A round that doesn't fell waits a fixed 900 ms instead.
        float fall = fells(r) ? timeline().end * MS : 900;
        return lead() + START + MINE + fall + (topic == Topic.PROTECT ? WALL_REST : REST) + CLEAR;
    }

    @Override
    public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
        Round[] rounds = rounds();
        float total = 0;
        for (Round r : rounds) {
            total += length(r);
        }
        // the clock is keyed to the settings the rounds depend on
        float t = time(c, total, get(Config.Key.SNEAK), get(Config.Key.REQUIRE_AXE), get(Config.Key.PROTECT), get(Config.Key.FEEDBACK));
        int round = 0;
        // Subtracts whole round lengths until t falls inside a round. The last round never has its
        // length subtracted, so any remainder stays with it.
        while (round < rounds.length - 1 && t >= length(rounds[round])) {
            t -= length(rounds[round++]);
        }
        Round cur = rounds[round];
        boolean fells = fells(cur);
        boolean protect = on(Config.Key.PROTECT);
        Timeline tl = timeline();
        float cx = cx(x, w), floor = y + STUMP_Y;
        Diorama.backdrop(g, x + (w - Diorama.W) / 2, y);

        float start = lead() + START, broke = start + MINE;
        // Ticks since the break landed; this is negative before the break.
        double tau = (t - broke) / MS;

        // the PROTECT topic places the wall blocks one by one before the chop
        Grove.Look look = new Grove.Look();
        look.placedStay = protect;
        if (topic == Topic.PROTECT) {
            look.placedShown = placed(t);
        }
        if (t < broke || !fells) {
            // standing tree; crack creeps in before the break lands
            look.crack = t < start || t >= broke ? -1 : Math.min(9, (int) ((t - start) / MINE * 10));
            look.stumpGone = t >= broke;
            Grove.shadows(g, cx, floor, tree, null, look);
            Grove.standing(g, painter, cx, floor, tree, look);
            if (t >= broke) {
                logItem(tree, cx, floor, 0.0, 0.3, 0.0, 0.03, 0.2, tau, 0);
            }
        } else if (tau < tl.end) {
            Grove.Pose at = pose.at(tl, tree, tau);
            Grove.shadows(g, cx, floor, tree, at, look);
            Grove.draw(g, painter, cx, floor, tree, at, look);
        } else if (topic == Topic.PROTECT && protect) {
            // after the fall only the placed blocks remain
            look.onlyPlaced = true;
            Grove.shadows(g, cx, floor, tree, null, look);
            Grove.standing(g, painter, cx, floor, tree, look);
        }
        if (fells && t >= broke) {
            cutLog(tree, cx, floor, tau);
            for (int k = 0; k < tree.h; k++) {
                if (tree.logRings[k] && tl.popTick[k] >= 0) {
                    // A ring's log item appears 3 ticks after its pop tick.
                    double born = tl.popTick[k] - 1 + 4;
                    if (tau < born) {
                        continue;
                    }
                    double[] q = new double[3];
                    new Grove.Pose().at(tl, tree, born).place(0, k + 0.5, 0, k, false, q);
                    // Alternate rings spin their log items in opposite directions.
                    logItem(tree, cx, floor, q[0], Math.max(0, q[1] - 0.125), q[2], 0.02 * (k % 2 == 0 ? 1 : -1), 0.2, tau - born, k);
                }
            }
        }
        painter.flush(g);
        if (fells && t >= broke && tl.leavesGone >= 0) {
            leafBurst(g, cx, floor, tree, new Grove.Pose().at(tl, tree, tl.leavesGone - 1), (float) (tau - (tl.leavesGone - 1)), true);
        }

        // first-person swing of the held tool
        g.pushTranslate(cx - Diorama.AX * K(), floor - Diorama.AY * K());
        g.scale(K(), K());
        Tool held = cur.stick() ? stick : axe;
        held.draw(g, 0, 0, swing(t, start, broke, true));
        g.pop();
        if (topic == Topic.SNEAK) {
            // the sneak key is held in the sneaking round
            heldKey(g, c, Minecraft.getInstance().options.keyShift,
                    x + SNEAK_KEY_X, y + KEY_Y, cur.sneak() && t >= 80);
        } else {
            // PROTECT shows the placing clicks while the wall is inserted
            if (topic == Topic.PROTECT && t < start - PLACE_AT) {
                g.binding(Minecraft.getInstance().options.keyUse, x + 46, y + KEY_Y, c.sz.fs, clicking(t));
            } else {
                attack(g, c, x, y, w, t >= start && t < broke);
            }
            // sneak key beside the attack key when the round sneaks
            if (cur.sneak()) {
                heldKey(g, c, Minecraft.getInstance().options.keyShift, x + 46 + 52, y + KEY_Y, t >= 80);
            }
        }
        if (topic == Topic.FEEDBACK && on(Config.Key.FEEDBACK) && t >= broke && t < broke + 2000) {
            String msg = Component.translatableWithFallback(
                    "vanilla_timber.msg.protected", "Timber: part of this tree is protected").getString();
            int mw = g.vanillaWidth(msg);
            g.vanilla(msg, x + (w - mw) / 2, y + 8, 0xFFFF5555, true);
        }

        // The curtain covers the last CLEAR ms. Dividing by 0.9 × CLEAR makes it reach 1 at 270 ms
        // of the 300, just before the loop moves on.
        float clear = length(cur) - CLEAR;
        if (t >= clear) {
            Diorama.curtain(g, x, y, w, h, (t - clear) / (CLEAR * 0.9f));
        }
        String off = switch (topic) {
            case SNEAK, TOOL -> null;
            case PROTECT -> protect ? null : t("off.protect");
            case FEEDBACK -> on(Config.Key.FEEDBACK) ? null : t("off.feedback");
        };
        if (off != null) {
            Diorama.note(g, x, y, w, h, off);
        }
    }

    /** Wall blocks shown so far: one more every PLACE_GAP ms from PLACE_AT. */
    private int placed(float t) {
        // One more block every PLACE_GAP from PLACE_AT, capped at the wall size. For example, t =
        // 350 gives 1 + 2 = 3 blocks.
        return t < PLACE_AT ? 0 : Math.min(tree.placed.size(), 1 + (int) ((t - PLACE_AT) / PLACE_GAP));
    }

    private boolean clicking(float t) {
        float since = t - PLACE_AT;
        // A click shows for the first 60 ms of each placing gap, and only while blocks are still
        // being placed.
        return since >= 0 && since < tree.placed.size() * PLACE_GAP && since % PLACE_GAP < 60;
    }
}
