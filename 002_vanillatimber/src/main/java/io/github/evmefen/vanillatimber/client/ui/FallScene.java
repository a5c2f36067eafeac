package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * La caída del árbol: con o sin animación, estilo poof, dónde salen los
 * troncos, los bloques que aterrizan y la replantación. Si la opción del tema
 * está apagada, sale un aviso.
 */
final class FallScene extends TreeScene {

    /** Qué opción enseña la escena; decide qué aviso sale cuando está apagada. */
    enum Topic { FALL, DROPS, LAND, REPLANT }

    /**
     * All times are in milliseconds. The cycle is mining from START, the break at BREAK, the fall,
     * REST, and then CLEAR for the curtain.
     */
    private static final float START = 350f, BREAK = 950f, REST = 1500f, CLEAR = 300f;
    private final Topic topic;
    private final Grove.Tree tree;

    FallScene(Topic topic) {
        this.topic = topic;
        /* para el aterrizaje, un árbol más alto */
        this.tree = new Grove.Tree(Grove.OAK, topic == Topic.LAND ? 6 : 4);
    }

    private Timeline tl; private int tlKey = Integer.MIN_VALUE;

    /** La línea del tiempo se rehace solo cuando cambian el estilo o los bloques de aterrizaje. */
    private Timeline timeline(boolean poof, int land) {
        // This assumes land stays below 1000 so poof and non-poof keys never collide. For example,
        // poof with land 0 gives 1000, and no poof with land 3 gives 3.
        int key = (poof ? 1000 : 0) + land;
        // kept is rebuilt together with the timeline, so the resting pile always matches the
        // timeline in use.
        if (tl == null || key != tlKey) { tl = tree.timeline(poof, land); tlKey = key; keep(tl); }
        return tl;
    }

    /** Las celdas que quedan tiradas al final (los troncos que aterrizan y las
     * hojas pegadas a ellos), con el brillo de sus caras ya en reposo. */
    private final Map<Grove.Cell, float[]> kept = new HashMap<>();

    private void keep(Timeline tl) {
        kept.clear();
        // If nothing lands, kept stays empty and render draws no lying pile.
        if (tl.landTick() < 0) return;
        Grove.Pose end = new Grove.Pose().at(tl, tree, tl.end);
        Map<Grove.Cell, Grove.Cell> world = new LinkedHashMap<>();
        double[] pos = new double[3];
        for (Grove.Cell cell : tree.cells)
            if (!cell.leaf() && tl.lands(cell.y()))
                world.put(cell, cellAt(end, cell, pos));
        // Holds the world cells of the landed logs. A leaf may only claim a free cell, and the
        // first one in tree.cells order wins.
        Set<Long> taken = new HashSet<>();
        for (Grove.Cell w : world.values()) taken.add(key(w.x(), w.y(), w.z()));
        for (Grove.Cell cell : tree.cells) {
            if (!cell.leaf()) continue;
            boolean near = false;
            // A leaf counts as near if it is within one block of a landing log on every axis,
            // diagonals included, using the standing tree's coordinates.
            for (Grove.Cell log : world.keySet())
                near |= Math.abs(log.x() - cell.x()) <= 1 && Math.abs(log.y() - cell.y()) <= 1
                        && Math.abs(log.z() - cell.z()) <= 1;
            if (!near) continue;
            Grove.Cell w = cellAt(end, cell, pos);
            // Leaves that would end below the ground are dropped, and so are leaves whose cell is
            // already taken.
            if (w.y() >= 0 && taken.add(key(w.x(), w.y(), w.z())))
                world.put(cell, w);
        }
        /* el sombreado se calcula sobre la pila ya en el suelo */
        Grove.Tree pile = new Grove.Tree(tree.wood, new ArrayList<>(world.values()));
        for (var e : world.entrySet())
            kept.put(e.getKey(), restFaces(end, e.getKey(),
                    pile.shade(e.getValue(), true)));
    }

    private Grove.Cell cellAt(Grove.Pose pose, Grove.Cell cell, double[] pos) {
        pose.place(cell.x(), cell.y() + .5, cell.z(), cell.y(), cell.leaf(), pos);
        // The 1e-6 keeps a height of 2.9999999 at 3 instead of dropping it to 2. x and z round to
        // the nearest block.
        return new Grove.Cell((int) Math.round(pos[0]), (int) Math.floor(pos[1] + 1e-6),
                (int) Math.round(pos[2]), cell.leaf());
    }

    /** Para cada cara local, el brillo de la cara del mundo hacia la que apunta
     * en reposo; la dirección se saca por diferencias finitas de la pose. */
    private float[] restFaces(Grove.Pose pose, Grove.Cell cell, float[] faces) {
        double[][] normals = {{0, 1, 0}, {0, -1, 0}, {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}};
        double[] center = new double[3], probe = new double[3];
        float[] out = new float[6];
        pose.place(cell.x(), cell.y() + .5, cell.z(), cell.y(), cell.leaf(), center);
        for (int i = 0; i < 6; i++) {
            pose.place(cell.x() + normals[i][0] * .5, cell.y() + .5 + normals[i][1] * .5,
                    cell.z() + normals[i][2] * .5, cell.y(), cell.leaf(), probe);
            double dx = probe[0] - center[0], dy = probe[1] - center[1], dz = probe[2] - center[2];
            // Takes the axis with the largest offset, with ties going to y and then x. Indices
            // follow normals: up, down, +x, -x, +z, -z. A top face turned toward +x gets faces[2].
            int j = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? 0 : 1)
                    : Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? 2 : 3) : (dz > 0 ? 4 : 5);
            out[i] = faces[j];
        }
        return out;
    }

    @Override
    public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
        boolean replant = on(Config.Key.REPLANT), anim = on(Config.Key.ANIMATION);
        boolean poof = anim && get(Config.Key.STYLE) == 1;
        boolean atPlayer = get(Config.Key.DROPS) == 1;
        // Landing blocks only apply with animation and without poof; otherwise land is 0.
        int land = anim && !poof ? get(Config.Key.LAND_BLOCKS) : 0;
        Timeline tl = timeline(poof, land);
        float fallMs = anim ? tl.end * MS : 0;
        // Without animation fallMs is 0, so the period is 950 + 1500 + 300 = 2750 ms.
        float period = BREAK + fallMs + REST + CLEAR;
        float time = time(c, period, anim, poof, atPlayer, land, replant);

        float cx = cx(x, w), floor = y + STUMP_Y;
        Diorama.backdrop(g, x + (w - Diorama.W) / 2, y);

        // Ticks since the break; this is negative before BREAK.
        double tau = (time - BREAK) / MS;
        Grove.Look look = new Grove.Look();
        /* las celdas que aterrizan se pintan tiradas, con su brillo en reposo */
        if (!kept.isEmpty()) { look.kept = kept::containsKey; look.lying = kept::get; }
        boolean fell = time >= BREAK;
        Grove.Pose at = fell && anim ? pose.at(tl, tree, tau) : null;
        boolean lies = anim && !kept.isEmpty();
        /* la sombra del árbol en pie termina con la caída; la de los troncos dura
         * mientras sigan en el aire o tirados */
        if (!fell) Grove.shadows(g, cx, floor, tree, null, look);
        else if ((anim && tau < tl.end) || lies) Grove.shadows(g, cx, floor, tree, at, look);
        /* grietas del minado entre START y BREAK */
        if (!fell) {
            // The crack stage is clamped to -1..9. For example, START + MINE/2 gives stage 5.
            look.crack = (int) Math.min(9, Math.max(-1, (time - START) / MINE * 10));
            if (time < START) look.crack = -1;
            Grove.standing(g, painter, cx, floor, tree, look);
        } else if ((anim && tau < tl.end) || lies)
            Grove.draw(g, painter, cx, floor, tree, at, look);

        drops(tl, cx, floor, time, tau, anim, poof, atPlayer);

        /* replantación: el sapling crece cuando termina la caída */
        double end = anim ? tl.end : 0;
        // Without animation end is 0, so the sapling appears at the break. Its scale grows from .4
        // to 1 over 1.8 ticks.
        if (replant && fell && tau >= end)
            Grove.plant(painter, cx, floor, Stage.tex(tree.wood.sapling()), 0, 0,
                    Math.min(1, (tau - end) / 3 + .4));
        painter.flush(g);
        /* sin animación, las hojas estallan al instante y sopla un poco de viento */
        if (fell && !anim) { leafBurst(g, cx, floor, tree, new Grove.Pose().at(tl, tree, 0), (float) tau, true);
            gust(g, cx, floor, (float) tau); }
        /* con aterrizaje, las hojas que se van estallan donde estaban, salvo las
         * que quedan tiradas */
        if (fell && anim && !poof && tl.leavesGone >= 0)
            leafBurst(g, cx, floor, tree, new Grove.Pose().at(tl, tree, tl.leavesGone - 1),
                    (float) (tau - (tl.leavesGone - 1)), true, kept::containsKey);
        /* estilo poof: la nube en el tick de su evento */
        if (poof) {
            int puff = tick(tl, Timeline.Kind.POOF);
            if (puff >= 0) poof(g, cx, floor, tree, new Grove.Pose().at(tl, tree, puff),
                    (float) (tau - (puff - 1)));
        }
        mine(g, cx, floor, time, START);
        /* el brazo golpea hasta que se parte el árbol */
        attack(g, c, x, y, w, time >= START && time < BREAK);
        /* al final, la cortina tapa la escena antes de repetir */
        float clear = BREAK + fallMs + REST;
        // The curtain reaches 1 at 270 ms, before the 300 ms CLEAR window ends.
        if (time >= clear) Diorama.curtain(g, x, y, w, h, (time - clear) / 270f);
        /* aviso si la opción de este tema está apagada */
        String off = switch (topic) {
            case FALL -> anim ? null : t("off.animation");
            case DROPS -> !anim ? t("off.animation") : null;
            case LAND -> !anim ? t("off.animation")
                    : poof ? t("off.land_poof") : land == 0 ? t("off.land") : null;
            case REPLANT -> replant ? null : t("off.replant");
        };
        if (off != null) Diorama.note(g, x, y, w, h, off);
    }

    /** Tres puffs pequeños que suben despacio al pie del árbol. */
    private static void gust(Gfx g, float cx, float floor, float age) {
        // Shown for 12 ticks. The frame is age * 0.66 capped at 7, and it reaches 7 near tick
        // 10.6.
        if (age < 0 || age >= 12) return;
        for (int i = 0; i < 3; i++) {
            double ox = (i - 1) * .35, oz = ((i % 2) * .3 - .15);
            double rise = .6 + age * .03 + i * .15;
            float size = 14 - i * 2;
            g.pushTranslate(Grove.sx(cx, ox, oz) - size/2f, Grove.sy(floor, ox, rise, oz) - size/2f);
            g.scale(size / 8f, size / 8f);
            g.blit(Identifier.tryParse("vanilla_timber:textures/particle/poof_small_"
                    + Math.min(7, (int) (age * 0.66)) + ".png"), 0, 0, 0, 0, 8, 8, 8, 8, 8, 8, 0xffffffff);
            g.pop();
        }
    }

    /** El tick de un evento de la línea del tiempo, o -1 si no está. */
    static int tick(Timeline tl, Timeline.Kind kind) {
        for (Timeline.Event e : tl.events) if (e.kind() == kind) return e.tick();
        return -1;
    }

    /** Empaqueta una celda en un long, con 512 de desplazamiento por eje. */
    private static long key(int x, int y, int z) {
        // Each axis gets 20 bits after a 512 offset. Coordinates must stay in -512..2^20-513 or
        // keys overlap; a negative z + 512 also spreads into the upper bits.
        return ((long) (x + 512) << 40) | ((long) (y + 512) << 20) | (z + 512);
    }

    /** Los troncos como objeto: el cortado (al pie o hacia el jugador) y uno por
     * anillo de tronco que no aterriza. */
    private void drops(Timeline tl, float cx, float floor, float time, double tau,
                       boolean anim, boolean poof, boolean atPlayer) {
        if (time < BREAK) return;
        if (!atPlayer) cutLog(tree, cx, floor, tau);
        else logItem(tree, cx, floor, 1.9, 0, .5, 0.02, 0.2, tau, 9);
        // The fixed seed makes each ring's drift the same every frame.
        Random r = new Random(11);
        double[] pos = new double[3];
        int poofTick = poof ? tick(tl, Timeline.Kind.POOF) : -1;
        for (int k = 0; k < tree.h; k++) {
            if (!tree.logRings[k]) continue;
            // Drawn before the skips so that each ring's velocities do not depend on which rings
            // are skipped.
            double vx = (r.nextDouble() - .5) * 0.1, vy = 0.2, vz = (r.nextDouble() - .5) * 0.3;
            if (anim && tl.lands(k)) continue;       /* ya quedó sobre el suelo */
            double px = 0, py = .4, pz = 0, born;
            if (!anim) born = 0;
            else {
                int startTick = poof ? poofTick
                        : tl.popTick[k] < 0 ? tl.end : tl.popTick[k] - 1 + 4;
                if (startTick < 0) continue;    /* sin evento, no sale */
                born = startTick;
                new Grove.Pose().at(tl, tree, startTick).place(0, k + .5, 0, k, false, pos);
                // Lowered by .125 but never below the ground.
                px = pos[0]; pz = pos[2]; py = Math.max(0, pos[1] - .125);
            }
            if ((tau - born) < 0) continue;
            // Drops near the player, with spots varying by ring parity.
            if (atPlayer) { px = 1.7 + .15 * (k % 2); pz = .4 + .2 * (k % 3) - .2; vx = 0.02; }
            logItem(tree, cx, floor, px, py, pz + vz * .3, vx, vy, tau - born, k);
        }
    }

}
