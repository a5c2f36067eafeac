package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.profetsettings.Rows;
import io.github.evmefen.profetsettings.Skin;

import java.util.List;
import java.util.Random;

import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;

/**
 * The shared stage: the size of the preview box and a fixed isometric projection. East steps
 * right and down, south steps left and down, up is straight up.
 *
 * <p>Also owns the backdrop and the preview textures drawn onto {@link Gfx}.
 */
final class Diorama {
    private Diorama() {
    }

    static final int W = 198, H = 150, AX = W / 2, AY = 71;
    /** Screen pixels per world unit along x, along z, and per unit of height. */
    static final float HX = 32, HZ = 16, TALL = 40;
    /** One world unit, in screen pixels. */
    static final float UNIT = 45.25f;

    private static final Identifier GLOW
            = art("glow");
    private static final Identifier SHADOW
            = art("shadow_block");
    private static final Identifier ITEM_SHADOW
            = art("shadow_item");
    private static final Identifier SHADE_TOP
            = art("shade_top");
    private static final Identifier SHADE_LEFT
            = art("shade_left");
    private static final Identifier SHADE_RIGHT
            = art("shade_right");

    // Flat tints for the three visible block faces and for chips.
    private static final int LIT_TOP = 0xFFFFF5E3;
    private static final int LIT_LEFT = 0xFFD2C2BC;
    private static final int LIT_RIGHT = 0xFF918AA3;
    private static final int LIT_CHIP = 0xFFBBB0A8;

    /** An animation sheet laid out 7 frames per row. */
    record Sheet(Identifier tex, int x, int y, int w, int h, int rows) {
        /** Draws one frame at half scale, offset by (x, y) sheet pixels from the box. */
        void draw(Gfx g, int boxX, int boxY, int frame) {
            // Frames run 7 to a row, so frame 9 is column 2 of row 1. Sheet offsets are halved
            // because art() draws at half scale.
            art(g, tex, boxX + x / 2f, boxY + y / 2f, frame % 7 * w, frame / 7 * h, w, h, 7 * w, rows * h);
        }
    }

    static final Sheet ARM = new Sheet(art("arm"), 0, 46, 120, 102, 5);
    static final int SWING = 0, SWING_FRAMES = 18, FOLLOW = 18, FOLLOW_FRAMES = 31,
            RAISE = 49, RAISE_FRAMES = 16, MINE = 65, MINE_FRAMES = 12,
            THROW_FRAMES = 31,
            RELEASE = 15;
    /** The hand's position in the arm art. */
    static final float HAND_X = 46, HAND_Y = 52;
    static final float ITEM_HALF = 12;

    static void backdrop(Gfx g, int x, int y) {
        art(g, GLOW, x, y, 0, 0, 396, 300, 396, 300);
    }

    private static Identifier art(String name) {
        return Identifier.fromNamespaceAndPath("vanilla_timber", "textures/gui/preview/" + name + ".png");
    }

    /** Draws part of a texture at half scale, its corner at (x, y). */
    private static void art(Gfx g, Identifier tex, float x, float y,
                            int u, int v, int w, int h, int tw, int th) {
        g.pushTranslate(x, y);
        g.scale(0.5f, 0.5f);
        g.blit(tex, 0, 0, u, v, w, h, tw, th, -1);
        g.pop();
    }

    /** The textures for a block's top, left and right faces. */
    record Look(Identifier top, Identifier left, Identifier right) {
        static Look all(Identifier tex) {
            return new Look(tex, tex, tex);
        }
    }

    /** One parallelogram face: the texture, optional cracks, then the shading overlay. */
    private static void face(Gfx g, Identifier tex, Identifier crack, Identifier shade,
                     int sw, int sh, int tint, float ox, float oy, float ux, float uy, float vx, float vy) {
        g.push();
        // Maps the 16×16 texture onto the parallelogram spanned by u and v from origin o. Texel 16
        // lands on the far edges.
        g.mul(new Matrix3x2f(ux / 16, uy / 16, vx / 16, vy / 16, ox, oy));
        g.blit(tex, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16, tint);
        if (crack != null) {
            g.blit(crack, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16, 0x70000000);
        }
        g.pop();
        g.push();
        // The shade overlay has its own size sw×sh, so it is scaled by that size to cover the same
        // parallelogram.
        g.mul(new Matrix3x2f(ux / sw, uy / sw, vx / sh, vy / sh, ox, oy));
        g.blit(shade, 0, 0, 0.0F, 0.0F, sw, sh, sw, sh, -1);
        g.pop();
    }

    /** A block with its shadow under it. */
    static void block(Gfx g, float cx, float floor, Look look, double[] shape, int crack) {
        shadow(g, cx, floor, (float) (shape[0] * shape[2]));
        body(g, cx, floor, look, shape, crack);
    }

    /**
     * The bare cube, no shadow: {@code shape} is {w, h, scale} from {@code Cut}.
     */
    static void body(Gfx g, float cx, float floor, Look look, double[] shape, int crack) {
        double wide = shape[0] * shape[2];
        double size = shape[2];
        if (size <= 0.001) {
            return;
        }
        double h = 0.5 * wide;
        // The block shrinks about the middle of its height. For shape[1] = 1 and size 0.5, lo =
        // 0.25 and hi = 0.75.
        double lo = shape[1] * 0.5 * (1 - size);
        double hi = shape[1] * 0.5 * (1 + size);
        float top0x = sx(cx, -h, -h), top0y = sy(floor, -h, hi, -h);
        float top1x = sx(cx, h, -h), top1y = sy(floor, h, hi, -h);
        float top2x = sx(cx, -h, h), top2y = sy(floor, -h, hi, h);
        float outX = sx(cx, h, h), outY = sy(floor, h, hi, h);
        float drop = (float) ((hi - lo) * TALL);
        Identifier cracks = crack < 0 ? null : Stage.tex("destroy_stage_" + Math.min(9, crack));
        // Only the three faces toward the viewer are drawn.
        face(g, look.top(), cracks, SHADE_TOP, 64, 64, LIT_TOP,
                top0x, top0y, top1x - top0x, top1y - top0y, top2x - top0x, top2y - top0y);
        face(g, look.left(), cracks, SHADE_LEFT, 64, 80, LIT_LEFT,
                top2x, top2y, outX - top2x, outY - top2y, 0, drop);
        face(g, look.right(), cracks, SHADE_RIGHT, 64, 80, LIT_RIGHT,
                outX, outY, top1x - outX, top1y - outY, 0, drop);
    }

    /** Screen position of a world point. */
    static float sx(float cx, double x, double z) {
        // East steps right and down, e.g. x = 1, z = 0 gives cx + 32 and floor + 16.
        return (float) (cx + (x - z) * HX);
    }

    static float sy(float floor, double x, double y, double z) {
        return (float) (floor + (x + z) * HZ - y * TALL);
    }

    /**
     * A block's shadow on the ground, scaled and faded by the block's size.
     */
    static void shadow(Gfx g, float cx, float floor, float size) {
        if (size <= 0.01f) {
            return;
        }
        g.pushTranslate(cx, floor);
        g.scale(size / 2, size / 2);
        float a = g.alpha;
        // Shadows of blocks smaller than 1 fade out. Larger ones stay at full alpha.
        g.alpha *= Math.min(1.0F, size);
        g.blit(SHADOW, -96, -56, 0.0F, 0.0F, 192, 112, 192, 112, -1);
        // g.alpha is shared drawing state, so it must be restored.
        g.alpha = a;
        g.pop();
    }

    /**
     * A block-breaking particle: simulated tick by tick from its start velocity, with gravity,
     * friction and the ground, then drawn as a small piece of the texture.
     */
    static void chip(Gfx g, Random r, float cx, float floor, Identifier tex, float age, double x, double y, double z,
                     double[] v, float gravity, float friction, double scale, float fadeTicks, float gone, boolean front) {
        // All four random draws happen before any early return. A shared Random therefore advances
        // the same amount per chip, whatever its age. life spans 4 to 40 ticks, capped by gone.
        float life = Math.min((int) (4 / (r.nextFloat() * 0.9f + 0.1f)), gone);
        double quad = 0.1 * (r.nextFloat() * 0.5 + 0.5) * scale;
        float u0 = r.nextFloat() * 12;
        float v0 = r.nextFloat() * 12;
        if (age < 0 || age >= life) {
            return;
        }
        double xd = v[0], yd = v[1], zd = v[2];
        double px = x, py = y, pz = z;
        // Runs whole ticks 0..floor(age). px/py/pz keep the position one step earlier so the draw
        // can interpolate. For age 2.5 it runs 3 steps and draws halfway between the last two
        // positions.
        for (int i = 0; i <= (int) age; i++) {
            px = x;
            py = y;
            pz = z;
            yd -= 0.04 * gravity;
            x += xd;
            y += yd;
            z += zd;
            xd *= friction;
            yd *= friction;
            zd *= friction;
            if (y <= 0) {
                y = 0;
                yd = 0;
                xd *= 0.7;
                zd *= 0.7;
            }
        }
        double a = age - (int) age;
        double rx = px + (x - px) * a;
        double ry = py + (y - py) * a;
        double rz = pz + (z - pz) * a;
        float fade = Math.max(0.0F, Math.min(1.0F, (life - age) / fadeTicks));
        float s = (float) (quad * 2 * UNIT) * fade;
        if (s < 1) {
            return;
        }
        if (!front) {
            groundShadow(g, sx(cx, rx, rz), sy(floor, rx, 0, rz), s / 20, ry);
        }
        // Only chips on the requested side of the tree are drawn in this pass.
        if (0.61 * (rx + rz) + 0.5 * (ry - 0.5) >= 0 != front) {
            return;
        }
        g.pushTranslate(sx(cx, rx, rz) - s / 2, sy(floor, rx, ry, rz) - s / 2);
        g.scale(s / 8, s / 8);
        g.blit(tex, 0, 0, u0, v0, 8, 8, 4, 4, 16, 16, LIT_CHIP);
        g.pop();
    }

    private static final int[][] COPIES = {{-4, -3}, {4, -4}, {-2, -7}, {5, -8}};

    /** An item stack standing on the ground, with extra copies behind it for larger counts. */
    static void item(Gfx g, Identifier tex, float x, float bottom, double wide, double tall, int count) {
        if (wide <= 0.001 || tall <= 0.001) {
            return;
        }
        // Count 1 gives 1 image, up to 16 gives 2, up to 32 gives 3, up to 48 gives 4, more gives
        // 5. COPIES holds the 4 offsets needed for the extra images.
        int copies = count <= 1 ? 1 : count <= 16 ? 2 : count <= 32 ? 3 : count <= 48 ? 4 : 5;
        g.pushTranslate(x, bottom);
        g.scale((float) (wide * 1.5), (float) (tall * 1.5));
        // The copies behind the front one are dimmed.
        for (int i = copies - 2; i >= 0; i--) {
            // Dividing by the 1.5 in the scale leaves the offsets at COPIES times the stack size.
            g.pushTranslate(COPIES[i][0] / 1.5f, COPIES[i][1] / 1.5f);
            g.blit(tex, -8, -16, 0.0F, 0.0F, 16, 16, 16, 16, 0xFFB4ACB4);
            g.pop();
        }
        g.blit(tex, -8, -16, 0.0F, 0.0F, 16, 16, 16, 16, -1);
        g.pop();
    }

    /**
     * A small shadow on the ground, fading as the thing above it rises.
     */
    static void groundShadow(Gfx g, float x, float y, float size, double height) {
        float a = g.alpha;
        // The shadow fades fully once the height reaches about 1.43.
        g.alpha *= (float) Math.max(0.0, Math.min(1.0, 1 - height * 0.7));
        g.pushTranslate(x, y);
        g.scale(size / 2, size / 2);
        g.blit(ITEM_SHADOW, -32, -16, 0.0F, 0.0F, 64, 32, 64, 32, -1);
        g.pop();
        g.alpha = a;
    }

    /**
     * A caption centred along the bottom of the stage, wrapped to two lines.
     */
    static void caption(Gfx g, int x, int y, int w, int h, String line) {
        caption(g, x, y, w, h, line, 0xFFE9E2E0);
    }

    /** {@link #caption} in the warning colour. */
    static void note(Gfx g, int x, int y, int w, int h, String line) {
        caption(g, x, y, w, h, line, 0xFFF0A566);
    }

    private static void caption(Gfx g, int x, int y, int w, int h, String line, int color) {
        List<String> lines = Rows.wrap(g, line, w - 8, 2);
        // Lines are 10 px tall and stacked upward from 3 px above the bottom.
        int top = y + h - 3 - lines.size() * 10;
        for (int i = 0; i < lines.size(); i++) {
            g.vanilla(lines.get(i), x + (w - g.vanillaWidth(lines.get(i))) / 2, top + i * 10 + 1,
                    color, true);
        }
    }

    static void curtain(Gfx g, int x, int y, int w, int h, float f) {
        if (f <= 0.004f) {
            return;
        }
        f = Math.min(1f, f);
        // Fades toward the panel's own background colour, with the backdrop redrawn over it.
        g.rect(x, y + 2, w, h - 4, Skin.argb(Math.round(f * 255), Skin.IN_BG & 0xFFFFFF));
        float a = g.alpha;
        g.alpha *= f;
        // The backdrop is drawn at the curtain's alpha, so it fades in over the panel colour.
        backdrop(g, x + (w - Diorama.W) / 2, y);
        g.alpha = a;
    }
}
