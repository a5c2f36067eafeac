/*
 * Loops an animated preview of axe wear. A tree is chopped and falls at a fixed moment (950 ms).
 * Felling costs one use per log when wear is on, or one use when it is off. A corner slot shows
 * the axe's remaining uses. If the cost reaches the 3 uses left, the axe disappears and shards fly
 * out instead.
 */
package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Config;

import java.util.Random;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Preview of axe wear: felling the tree costs one use per log, enough to break an axe with
 * only a few uses left.
 */
final class DurabilityScene extends TreeScene {
    private static final float START = 350, REST = 1500, CLEAR = 300;
    /**
     * Uses the preview axe has left before the fall.
     */
    private static final int LEFT = 3;
    private final Grove.Tree tree = new Grove.Tree(Grove.OAK, 4);
    /**
     * Built once with the scene; the tree is fixed.
     */
    private final Timeline tl = tree.timeline(false, 0);
    private ItemStack axe;

    @Override
    public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
        boolean wear = on(Config.Key.DURABILITY);
        float broke = 950;
        float period = broke + tl.end * MS + REST + CLEAR;
        float time = time(c, period, wear);
        float cx = cx(x, w);
        float floor = y + STUMP_Y;

        Diorama.backdrop(g, x + (w - Diorama.W) / 2, y);

        int logs = 0;
        for (boolean b : tree.logRings) {
            if (b) {
                logs++;
            }
        }
        int cost = wear ? logs : 1;
        // The 4-ring oak, if all its rings are logs, costs 4 uses, which is at least 3, so the axe
        // breaks.
        boolean broken = time >= broke && cost >= LEFT;

        chopAndFall(g, tree, tl, cx, floor, time, START);
        painter.flush(g);
        burst(g, tree, tl, cx, floor, time, broke);

        // The arm keeps playing for 80 ms after the break, then stops.
        if (!broken || time < broke + 80) {
            mine(g, cx, floor, time, START);
        }
        attack(g, c, x, y, w, time >= START && time < broke);

        // The axe sits in a slot in the corner, showing its remaining durability.
        int sx = x + w - 30;
        int sy = y + 8;
        slot(g, sx, sy);
        ItemStack s = axe();
        if (s != null && !broken) {
            // Damage is max minus uses left: 3 before the fall, then at least 1 after (with wear
            // off, the cost is 1, so 2 remain).
            s.setDamageValue(s.getMaxDamage() - (time >= broke ? Math.max(1, LEFT - cost) : LEFT));
            item(g, s, sx + 1, sy + 1);
        }
        if (broken) {
            shards(g, sx + 9, sy + 9, (time - broke) / MS);
        }

        float clear = period - CLEAR;
        if (time >= clear) {
            Diorama.curtain(g, x, y, w, h, (time - clear) / 270.0F);
        }
        if (!wear) {
            Diorama.note(g, x, y, w, h, t("off.durability"));
        }
    }

    /**
     * Creation is retried on every call after a failure, since axe stays null.
     */
    private ItemStack axe() {
        if (axe == null) {
            try {
                axe = new ItemStack(Items.COPPER_AXE);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return axe;
    }

    /** Bits of the broken axe flying out of the slot. */
    private static void shards(Gfx g, int cx, int cy, double t) {
        if (t > 14) {
            return;
        }
        // A fixed seed gives the same six shards every frame, so each one is placed from elapsed
        // ticks alone and the shards vanish after 14 ticks.
        Random r = new Random(5);
        for (int i = 0; i < 6; i++) {
            double vx = (r.nextDouble() - 0.5) * 3;
            double vy = -1.5 - r.nextDouble() * 1.5;
            // The shards are thrown upward (negative y) and then pulled down by the 0.25·t² term.
            double px = cx + vx * t, py = cy + vy * t + 0.25 * t * t;
            int u = r.nextInt(12), v = r.nextInt(12);
            g.pushTranslate((float) px, (float) py);
            g.blit(Tool.itemTexture(), 0, 0, u, v, 3, 3, 3, 3, 16, 16, -1);
            g.pop();
        }
    }
}
