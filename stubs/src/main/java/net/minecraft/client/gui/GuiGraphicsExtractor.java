// Stand-in for Minecraft's GuiGraphicsExtractor: paints at once into an image of the window (GUI pixels times
// the GUI scale) instead of collecting render state. Every draw goes through pose() and the scissor stack;
// later strata simply paint over earlier ones. Text is drawn glyph by glyph in a monospaced face fitted to the
// Font's fixed 6 px advance; sprites and items are placeholders.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Minecraft minecraft;
    private final BufferedImage image;
    private final Graphics2D g;
    private final int scale;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(64);
    private final ArrayDeque<Rectangle> scissors = new ArrayDeque<>();
    private int stratum;
    private Font tooltipFont;
    private Component tooltip;
    private int tooltipX, tooltipY;

    public GuiGraphicsExtractor(Minecraft minecraft, BufferedImage image, int guiScale) {
        this.minecraft = minecraft;
        this.image = image;
        this.scale = guiScale;
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setComposite(AlphaComposite.SrcOver);
    }

    public Matrix3x2fStack pose() { return pose; }
    public int guiWidth() { return (int) Math.ceil(image.getWidth() / (double) scale); }
    public int guiHeight() { return (int) Math.ceil(image.getHeight() / (double) scale); }
    /** How many strata were started; drawing is immediate, so each lies over the ones before. */
    public int stratum() { return stratum; }

    public void nextStratum() { stratum++; }

    /** Blurs everything painted so far (a down- and up-scale with bilinear filtering). */
    public void blurBeforeThisStratum() {
        int w = image.getWidth(), h = image.getHeight();
        BufferedImage small = new BufferedImage(Math.max(1, w / 6), Math.max(1, h / 6), BufferedImage.TYPE_INT_ARGB);
        Graphics2D s = small.createGraphics();
        s.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        s.drawImage(image, 0, 0, small.getWidth(), small.getHeight(), null);
        s.dispose();
        g.setTransform(new AffineTransform());
        g.setClip(null);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(small, 0, 0, w, h, null);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    // ---- scissor ---------------------------------------------------------

    /** Limits drawing to the box, taken through the current pose and cut to the enclosing scissor. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            Vector2f p = pose.transformPosition((i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, new Vector2f());
            minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y); maxY = Math.max(maxY, p.y);
        }
        int ax = Math.round(minX * scale), ay = Math.round(minY * scale);
        Rectangle r = new Rectangle(ax, ay, Math.max(0, Math.round(maxX * scale) - ax), Math.max(0, Math.round(maxY * scale) - ay));
        Rectangle top = scissors.peek();
        if (top != null) {
            r = r.intersection(top);
            if (r.width < 0 || r.height < 0) r = new Rectangle(r.x, r.y, 0, 0);
        }
        scissors.push(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        if (scissors.isEmpty()) return true;
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        return scissors.peek().contains(p.x * scale, p.y * scale);
    }

    /** Sets the clip from the scissor stack and the transform from the pose, for the next draw. */
    private void prepare() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
        Matrix3x2f m = pose;
        g.setTransform(new AffineTransform(scale * m.m00(), scale * m.m01(), scale * m.m10(), scale * m.m11(), scale * m.m20(), scale * m.m21()));
    }

    // ---- shapes ----------------------------------------------------------

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        if ((argb >>> 24) == 0) return;
        int ax = Math.min(x0, x1), ay = Math.min(y0, y1), bx = Math.max(x0, x1), by = Math.max(y0, y1);
        if (ax == bx || ay == by) return;
        prepare();
        g.setColor(new Color(argb, true));
        g.fillRect(ax, ay, bx - ax, by - ay);
    }

    /** A one pixel frame just inside the box. */
    public void outline(int x, int y, int w, int h, int argb) {
        fill(x, y, x + w, y + 1, argb);
        fill(x, y + h - 1, x + w, y + h, argb);
        fill(x, y + 1, x + 1, y + h - 1, argb);
        fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    // ---- text ------------------------------------------------------------

    public void text(Font font, String s, int x, int y, int argb, boolean shadow) {
        text(font, Component.literal(s), x, y, argb, shadow);
    }

    /** Style colours replace the colour's RGB, keeping its alpha; the shadow is the colour at a quarter. */
    public void text(Font font, Component c, int x, int y, int argb, boolean shadow) {
        if ((argb >>> 24) == 0) return;
        if (shadow) glyphs(c, x + 1, y + 1, argb, true, null);
        glyphs(c, x, y, argb, false, null);
    }

    public void centeredText(Font font, Component c, int cx, int y, int argb) {
        text(font, c, cx - font.width(c) / 2, y, argb, true);
    }

    /** Where lines start: after '\n' and, when {@code wrap} > 0, before a word that would pass {@code wrap} glyphs. */
    private static boolean[] breaks(String all, int wrap) {
        boolean[] b = new boolean[all.length() + 1];
        for (int i = 0, col = 0; i < all.length(); i++, col++) {
            char ch = all.charAt(i);
            if (ch == '\n') { b[i + 1] = true; col = -1; continue; }
            if (wrap > 0 && col > 0 && ch != ' ' && all.charAt(i - 1) == ' ') {
                int end = i;
                while (end < all.length() && all.charAt(end) > ' ') end++;
                if (col + end - i > wrap) { b[i] = true; col = 0; }
            }
        }
        return b;
    }

    private void glyphs(Component c, int x, int y, int argb, boolean shadow, boolean[] breaks) {
        int[] at = { x, y, 0 };
        c.visit((style, s) -> {
            int col = style.getColor() != null ? (argb & 0xFF000000) | style.getColor() : argb;
            int use = shadow ? (col & 0xFF000000) | ((col & 0xFCFCFC) >> 2) : col;
            for (int k = 0; k < s.length(); k++, at[2]++) {
                if (breaks != null && breaks[at[2]]) { at[0] = x; at[1] += 10; }
                if (s.charAt(k) == '\n' || Character.isLowSurrogate(s.charAt(k))) continue;
                glyph(s.codePointAt(k), at[0], at[1], use, style.isBold());
                at[0] += Font.ADVANCE;
            }
        }, Style.EMPTY);
    }

    /** The face glyphs are drawn in: a monospaced font sized so its advance is the 6 px cell; null when the
     *  system has no usable font (then each glyph is a box). */
    private static final java.awt.Font FACE = face();

    private static java.awt.Font face() {
        try {
            java.awt.Font f = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
            Graphics2D t = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
            t.drawString("M", 0, 1);
            f = f.deriveFont(10f * Font.ADVANCE / t.getFontMetrics(f).charWidth('M'));
            t.dispose();
            return f;
        } catch (Throwable e) {
            return null;
        }
    }

    /** One glyph with its baseline 7 px down, squeezed into the cell when wider. */
    private void glyph(int cp, int x, int y, int argb, boolean bold) {
        if (Character.isWhitespace(cp) || Character.isSpaceChar(cp)) return;
        if (FACE == null) { fill(x, y, x + 5, y + 7, argb); return; }
        prepare();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(argb, true));
        g.setFont(bold ? FACE.deriveFont(java.awt.Font.BOLD) : FACE);
        int w = g.getFontMetrics().charWidth(cp);
        g.translate(x, y + 7);
        if (w > Font.ADVANCE) g.scale(Font.ADVANCE / (double) w, 1);
        g.drawString(Character.toString(cp), 0, 0);
    }

    /** Draws a tooltip (wrapped at 170 px) over everything at the end of the frame ({@link #renderDeferredElements}). */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltipFont = font;
        tooltip = text;
        tooltipX = x;
        tooltipY = y;
    }

    public void renderDeferredElements() {
        if (tooltip == null) return;
        pose.pushMatrix();
        pose.identity();
        String all = tooltip.getString();
        boolean[] b = breaks(all, 170 / Font.ADVANCE);
        int lines = 1, w = 0;
        for (int i = 0, col = 0; i < all.length(); i++) {
            if (b[i]) { lines++; col = 0; }
            if (all.charAt(i) != '\n') w = Math.max(w, ++col * Font.ADVANCE);
        }
        int h = lines * 10 - 2;
        int x = Math.max(4, Math.min(tooltipX + 12, guiWidth() - w - 4)), y = Math.max(4, Math.min(tooltipY - 12, guiHeight() - h - 4));
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        outline(x - 3, y - 3, w + 6, h + 6, 0xFF5000FF);
        glyphs(tooltip, x + 1, y + 1, 0xFFFFFFFF, true, b);
        glyphs(tooltip, x, y, 0xFFFFFFFF, false, b);
        pose.popMatrix();
        tooltip = null;
    }

    // ---- textures --------------------------------------------------------

    /**
     * Draws the region (u, v, regionW, regionH) of a texture declared as texW x texH into (x, y, w, h),
     * tinted by {@code argb}. A negative region size mirrors. The real image may be any size.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int regionW, int regionH, int texW, int texH, int argb) {
        if ((argb >>> 24) == 0 || w == 0 || h == 0) return;
        BufferedImage src = image(texture, argb);
        float sx = src.getWidth() / (float) texW, sy = src.getHeight() / (float) texH;
        prepare();
        g.drawImage(src, x, y, x + w, y + h, Math.round(u * sx), Math.round(v * sy),
                Math.round((u + regionW) * sx), Math.round((v + regionH) * sy), null);
    }

    /** A GUI sprite: the whole of textures/gui/sprites/&lt;path&gt;.png stretched over the box. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int w, int h, int argb) {
        if ((argb >>> 24) == 0 || w == 0 || h == 0) return;
        BufferedImage src = image(sprite.withPath("textures/gui/sprites/" + sprite.getPath() + ".png"), argb);
        prepare();
        g.drawImage(src, x, y, x + w, y + h, 0, 0, src.getWidth(), src.getHeight(), null);
    }

    private BufferedImage image(Identifier texture, int argb) {
        NativeImage n = minecraft.getTextureManager().getTexture(texture).getPixels();
        BufferedImage img = n.toBufferedImage();
        if (argb == -1) return img;
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        for (int i = 0; i < px.length; i++) {
            int p = px[i], out = 0;
            for (int s = 0; s <= 24; s += 8) out |= (((p >>> s) & 0xFF) * ((argb >>> s) & 0xFF) / 255) << s;
            px[i] = out;
        }
        img.setRGB(0, 0, img.getWidth(), img.getHeight(), px, 0, img.getWidth());
        return img;
    }

    // ---- items -----------------------------------------------------------

    /** An item as a blank 16x16 placeholder. */
    public void item(ItemStack stack, int x, int y) {
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF373737);
        fill(x + 2, y + 2, x + 14, y + 14, 0xFF8B8B8B);
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        itemDecorations(font, stack, x, y, null);
    }

    /** The count text at the slot's bottom right, when given. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (text != null) text(font, text, x + 19 - 2 - font.width(text), y + 6 + 3, 0xFFFFFFFF, true);
    }

    public void close() { g.dispose(); }
}
