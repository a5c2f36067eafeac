package io.github.evmefen.profetsettings;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;

/**
 * My wrapper of the calls I actually use off the gui graphics API, plus the
 * menu's own font faces, a cache of styled text components, and the one way
 * alpha is applied to anything drawn.
 */
public final class Gfx
{
    /** The menu's font faces. */
    public enum Face
    {
        FIVE_B("profet_five_bold"),
        TEN ("profet_ten"),
        FIVE ("profet_five");

        final Style style;

        Face(String id)
        {
            this.style = Style.EMPTY
                .withFont(new FontDescription.Resource(Gfx.id("profet_settings", id)));
        }
    }

    public final Minecraft mc = Minecraft.getInstance();
    /** Multiplied into the alpha of every color drawn. */
    public float alpha = 1.0f;

    /** Styled components by face and text, so strings drawn every frame are not rebuilt. */
    private static final Map<String, Component> CACHE = new HashMap<>();

    /**
     * Set by begin(); every draw call goes through it.
     */
    public GuiGraphicsExtractor g;

    private final ArrayDeque<Matrix3x2f> mats = new ArrayDeque<>();
    private final ArrayDeque<Float>      liftAt = new ArrayDeque<>();
    private Matrix3x2f cur = new Matrix3x2f();
    private float lift;

    /**
     * Call once per frame before drawing, so alpha and stacks left over from an earlier frame are
     * discarded.
     */
    public Gfx begin(GuiGraphicsExtractor graphics)
    {
        g = graphics;
        alpha = 1.0f;
        mats.clear();
        liftAt.clear();
        cur = new Matrix3x2f();
        lift = 0.0f;
        return this;
    }

    /** {@code argb} with its alpha scaled by {@link #alpha}. */
    public int a(int argb)
    {
        // Near 1 the color passes unchanged. Example: alpha 0.5 on 0xFF202020 gives 0x80202020.
        if (alpha >= 0.999f) return argb;
        // The unsigned shift keeps an alpha byte of 0x80 or more from sign extending.
        int al = Math.round((argb >>> 24) * alpha);
        return (al << 24) | (argb & 0xFFFFFF);
    }

    public static Identifier id(String namespace, String path)
    {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }

    public static Identifier parse(String id)
    {
        return Identifier.parse(id);
    }

    // ---- primitives ------------------------------------------------------

    public void fill(int x0, int y0, int x1, int y1, int c)
    {
        // Empty or inverted rectangles draw nothing, so negative sizes are harmless.
        if (x1 <= x0 || y1 <= y0) return;
        g.fill(x0, y0, x1, y1, a(c));
    }

    public void rect(int x, int y, int w, int h, int c)
    { fill(x, y, x + w, y + h, c); }

    /**
     * Both edges are rounded rather than the width, so neighbouring rectangles meet without gaps
     * or overlap.
     */
    public void rectF(float x, float y, float w, float h, int c)
    { fill(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), c); }

    /**
     * A 1px ring just outside the box. The top and bottom lines cover the corners, and the sides
     * stop short of them.
     */
    public void frame(int x, int y, int w, int h, int c)
    {
        fill(x - 1, y - 1, x + w + 1, y,         c);
        fill(x - 1, y + h, x + w + 1, y + h + 1, c);
        fill(x - 1, y,     x,         y + h,     c);
        fill(x + w, y,     x + w + 1, y + h,     c);
    }

    /** Every sunken box is the same box; one call keeps the bevel from drifting. */
    public void recessed(int x, int y, int w, int h, int outline)
    {
        // Order matters, because later fills paint over earlier ones.
        frame(x, y, w, h, outline);
        rect(x, y, w, h, Skin.IN_BG);
        rect(x, y, w, 2, Skin.IN_TOP);
        rect(x, y + h - 2, w, 2, Skin.IN_BOT);
    }

    public void recessed(int x, int y, int w, int h)
    { recessed(x, y, w, h, Skin.BLACK); }

    /**
     * The white lift that shows a control is active, at twenty percent alpha.
     * One outline ring at the control's own edge.
     */
    public void rim(int x, int y, int w, int h)
    {
        // The sides skip the top and bottom pixels, so translucent corners are not drawn twice.
        int t = Skin.RIM;
        rect(x, y, w, 1, t);
        rect(x, y + h - 1, w, 1, t);
        rect(x, y + 1, 1, h - 2, t);
        rect(x + w - 1, y + 1, 1, h - 2, t);
    }

    /**
     * A raised face with a 1px {@link Skin#OL} border, a highlight along the top
     * and, if {@code lip} is positive, a shadowed strip of that height at the bottom.
     */
    public void raised(int x, int y, int w, int h, int face, int hl, int sh, int lip)
    {
        frame(x, y, w, h, Skin.OL);
        rect(x, y, w, h, face);
        // Clamped so a face shorter than 2px gets no highlight outside it.
        rect(x, y, w, Math.min(2, h), hl);
        if (lip > 0) rect(x, y + h - lip, w, lip, sh);
    }

    // ---- menu font -------------------------------------------------------

    private static Component comp(Face f, String s)
    {
        // Everything is drawn and measured in caps. With three faces the ordinal is one digit, so
        // cache keys never collide.
        s = s.toUpperCase(Locale.ROOT);
        String k = f.ordinal() + s;
        Component c = CACHE.get(k);
        if (c == null)
        {
            // Cleared whole rather than evicted, which bounds memory at the cost of rebuilding.
            if (CACHE.size() > 2000) CACHE.clear();
            c = Component.literal(s).withStyle(f.style);
            CACHE.put(k, c);
        }
        return c;
    }

    /** Width of {@code s} at the given size, relative to 10px cells. */
    public float width(Face f, String s, float size)
    { return mc.font.getSplitter().stringWidth(comp(f, s)) * size / 10f; }

    /** Artwork is authored at 10px cells; {@code size} rescales from there. */
    public void text(Face f, String s, float x, float y, float size, int color, boolean shadow)
    {
        if (s.isEmpty()) return;
        Component c = comp(f, s);
        if (shadow)
        {
            g.pose().pushMatrix();
            g.pose().translate(x + 1, y + 1);
            g.pose().scale(size / 10f, size / 10f);
            g.text(mc.font, c, 0, 0, a(0x8C000000), false);
            g.pose().popMatrix();
        }
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(size / 10f, size / 10f);
        g.text(mc.font, c, 0, 0, a(color), false);
        g.pose().popMatrix();
    }

    /** Letter-spaced text, set one character at a time with {@code em} times the size between characters. */
    public void textLs(Face f, String s, float x, float y, float size, int color, boolean shadow, float em)
    {
        // Example: em 0.03 at size 15 puts 0.45px between characters.
        float sp = em * size;
        float cx = x;
        for (int i = 0; i < s.length(); i++)
        {
            String ch = s.substring(i, i + 1);
            text(f, ch, cx, y, size, color, shadow);
            cx += width(f, ch, size) + sp;
        }
    }

    public float widthLs(Face f, String s, float size, float em)
    {
        float sp = em * size, w = 0;
        for (int i = 0; i < s.length(); i++)
            w += width(f, s.substring(i, i + 1), size) + sp;
        // There is no gap after the last character.
        return w - sp;
    }

    /**
     * Like textLs, but with a fixed pixel gap and no shadow.
     */
    public void textSpaced(Face f, String s, float x, float y, float size, int color, float spacing)
    {
        float cx = x;
        for (int i = 0; i < s.length(); i++)
        {
            String ch = s.substring(i, i + 1);
            text(f, ch, cx, y, size, color, false);
            cx += width(f, ch, size) + spacing;
        }
    }

    /**
     * Shrinks {@code size} just enough that {@code s} fits {@code avail} pixels,
     * but never below {@code minFrac} of it; text that fits keeps its size.
     */
    public float fit(Face f, String s, float size, float avail, float minFrac)
    {
        float w = width(f, s, size);
        // The w <= 0 test avoids dividing by zero. Example: 120px into 80px at size 10 gives 6.67,
        // or 8 with minFrac 0.8.
        if (w <= avail || w <= 0) return size;
        return Math.max(size * minFrac, size * avail / w);
    }

    public float widthSpaced(Face f, String s, float size, float spacing)
    {
        float w = 0;
        for (int i = 0; i < s.length(); i++)
            w += width(f, s.substring(i, i + 1), size) + spacing;
        return w - spacing;
    }

    public void vanilla(String s, int x, int y, int color, boolean shadow)
    {
        // Offsets are whole pixels here. Use vanillaF for fractional positions.
        if (shadow) g.text(mc.font, s, x + 1, y + 1, a(0x8C000000), false);
        g.text(mc.font, s, x, y, a(color), false);
    }

    public void vanillaF(String s, float x, float y, int color, boolean shadow)
    {
        // The translate lets a float position reach text drawing that only takes ints.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        vanilla(s, 0, 0, color, shadow);
        g.pose().popMatrix();
    }

    public int vanillaWidth(String s)
    { return mc.font.width(s); }

    public Font font()
    { return mc.font; }

    /** Draws a pixel bitmap: one string per row, one palette color per character, runs filled at once. */
    public void px(String[] rows, Map<Character, Integer> pal, float x, float y, int scale)
    {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        for (int r = 0; r < rows.length; r++)
        {
            String row = rows[r];
            for (int c = 0; c < row.length();)
            {
                char ch = row.charAt(c);
                int e = c + 1;
                while (e < row.length() && row.charAt(e) == ch) e++;
                Integer col = pal.get(ch);
                if (col != null) fill(c * scale, r * scale, e * scale, (r + 1) * scale, col);
                c = e;
            }
        }
        g.pose().popMatrix();
    }

    // ---- matrices --------------------------------------------------------

    public void pushRotate(float cx, float cy, float radians)
    {
        // Rotates about (cx, cy). Every push must be matched by a pop().
        g.pose().pushMatrix();
        g.pose().translate(cx, cy);
        g.pose().rotate(radians);
        g.pose().translate(-cx, -cy);
    }

    public void pushScale(float cx, float cy, float sx, float sy)
    {
        g.pose().pushMatrix();
        g.pose().translate(cx, cy);
        g.pose().scale(sx, sy);
        g.pose().translate(-cx, -cy);
    }

    public void pushTranslate(float dx, float dy)
    {
        g.pose().pushMatrix();
        g.pose().translate(dx, dy);
    }

    public void pop()
    { g.pose().popMatrix(); }

    public void push()
    { g.pose().pushMatrix(); }

    public void translate(float x, float y)
    { g.pose().translate(x, y); }

    public void scale(float x, float y)
    { g.pose().scale(x, y); }

    public void rotate(float radians)
    { g.pose().rotate(radians); }

    public void mul(Matrix3x2f m)
    { g.pose().mul(m); }

    // ---- textures --------------------------------------------------------

    public void blit(Identifier tex, int x, int y, float u, float v,
                     int w, int h, int texW, int texH, int color)
    { blit(tex, x, y, u, v, w, h, w, h, texW, texH, color); }

    public void blit(Identifier tex, int x, int y, float u, float v, int w, int h, int texW, int texH)
    { blit(tex, x, y, u, v, w, h, texW, texH, 0xFFFFFFFF); }

    public void blit(Identifier tex, int x, int y, float u, float v,
                     int w, int h, int regionW, int regionH, int texW, int texH, int color)
    { g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, u, v, w, h, regionW, regionH, texW, texH, a(color)); }

    public void blit(Identifier tex, int x, int y, float u, float v,
                     int w, int h, int regionW, int regionH, int texW, int texH)
    { blit(tex, x, y, u, v, w, h, regionW, regionH, texW, texH, 0xFFFFFFFF); }

    public void sprite(Identifier id, int x, int y, int w, int h, int color)
    { g.blitSprite(RenderPipelines.GUI_TEXTURED, id, x, y, w, h, a(color)); }

    public void sprite(Identifier id, int x, int y, int w, int h)
    { sprite(id, x, y, w, h, 0xFFFFFFFF); }

    public void item(ItemStack s, int x, int y)
    { g.item(s, x, y); }

    public void itemDecorations(ItemStack s, int x, int y)
    { g.itemDecorations(mc.font, s, x, y); }

    /** @see #itemDecorations(ItemStack, int, int) */
    public void itemDecorations(ItemStack s, int x, int y, String countText)
    { g.itemDecorations(mc.font, s, x, y, countText); }

    /** A 1px rectangle outline. */
    public void outline(int x, int y, int w, int h, int color)
    { g.outline(x, y, w, h, a(color)); }

    /** Starts a new stratum, drawn above everything so far. */
    public void nextStratum()
    { g.nextStratum(); }

    /** Blurs whatever was drawn before the current stratum; {@code partialTick} is unused. */
    public void blurBackground(float partialTick)
    { g.blurBeforeThisStratum(); }

    /** The golem sprite, 10 by 13 units at the given scale. */
    private static final Identifier GOLEM = id("profet_settings", "golem");

    /**
     * The translate allows a fractional position, which the sprite call cannot take.
     */
    public void golem(float x, float y, int scale)
    {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        sprite(GOLEM, 0, 0, 10 * scale, 13 * scale);
        g.pose().popMatrix();
    }

    /** The 16px undo sprite. */
    private static final Identifier UNDO = id("profet_settings", "undo");

    public void undo(float x, float y)
    {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        sprite(UNDO, 0, 0, 16, 16);
        g.pose().popMatrix();
    }

    /**
     * Loads a resource image, downscales it to 64x64 with a box filter and
     * registers it as a plain texture. Loaded once per resource; a failed load
     * is remembered too and not retried.
     */
    private static final Map<String, Identifier> ICONS = new HashMap<>();

    /**
     * Not synchronized, so call it from the render thread. Example id:
     * "minecraft:textures/item/apple.png" becomes "icon/minecraft_textures_item_apple_png".
     */
    public static Identifier icon(String resource)
    {
        Identifier have = ICONS.get(resource);
        if (have != null) return have;
        Identifier id = id("profet_settings",
            "icon/" + resource.replaceAll("[^a-z0-9_]", "_"));
        try (InputStream in = Minecraft.getInstance().getResourceManager()
                .getResourceOrThrow(parse(resource)).open();
             NativeImage src = NativeImage.read(in))
        {
            int SZ = 64;
            // Handed to the DynamicTexture below, so it is not closed here.
            NativeImage out = new NativeImage(SZ, SZ, false);
            int sw = src.getWidth(), sh = src.getHeight();
            for (int y = 0; y < SZ; y++) for (int x = 0; x < SZ; x++)
            {
                // Each output pixel averages its source cell. A 256px source gives 4x4 cells. A
                // 16px source gives one pixel, since max() never lets a cell be empty.
                int x0 = x * sw / SZ, x1 = Math.max(x0 + 1, (x + 1) * sw / SZ);
                int y0 = y * sh / SZ, y1 = Math.max(y0 + 1, (y + 1) * sh / SZ);
                long[] sum = new long[4];
                int n = 0;
                for (int yy = y0; yy < y1; yy++) for (int xx = x0; xx < x1; xx++)
                {
                    int px = src.getPixel(xx, yy);
                    // All four bytes are averaged alike, so the byte order of the pixel does not
                    // matter.
                    for (int ch = 0; ch < 4; ch++) sum[ch] += (px >>> (8 * ch)) & 0xFF;
                    n++;
                }
                int px = 0;
                // n is at least 1 here, thanks to the max() above.
                for (int ch = 0; ch < 4; ch++) px |= (int) (sum[ch] / n) << (8 * ch);
                out.setPixel(x, y, px);
            }
            Minecraft.getInstance().getTextureManager()
                .register(id, new DynamicTexture(() -> "profet icon", out));
        }
        catch (Exception e)
        {
            ProfetSettings.LOG.warn("Could not load icon {}: {}", resource, e.toString());
        }
        // Cached even after a failure, so a bad resource is not retried. Its id then names a
        // texture that was never registered.
        ICONS.put(resource, id);
        return id;
    }

    /**
     * The keycap sprite, stretched to fit its text, with the label centred
     * vertically on the cap and nudged down one pixel when pressed.
     */
    private static final Identifier KEYCAP = id("profet_settings", "keycap");

    /** @return the drawn width. */
    public int keycap(String label, int x, int y, float size, boolean pressed)
    {
        // 14 is 7px padding on each side, matching the label at x + 7. Pressed caps lose a pixel
        // of height so their bottom edge stays put.
        int w = (int) Math.ceil(width(Face.FIVE_B, label, size)) + 14;
        int dy = pressed ? 1 : 0;
        sprite(KEYCAP, x, y + dy, w, 16 - dy);
        text(Face.FIVE_B, label, x + 7,
            y + dy + (13 - dy - size * 1.2f) / 2f + 0.316f * size + 0.5f,
            size, Skin.rgb(0x1C1A19), false);
        return w;
    }

    /**
     * Draws the current binding of {@code mapping} centred on {@code cx}: a mouse
     * sprite for the three mouse buttons, otherwise a keycap with the key's name.
     */
    public void binding(KeyMapping mapping, float cx, int y, float size, boolean pressed)
    {
        // Only these three buttons get sprites. Any other binding, including other mouse buttons,
        // gets a keycap.
        String mouse = switch (mapping.saveString())
        {
            case "key.mouse.left"   -> "mouse_left";
            case "key.mouse.right"  -> "mouse_right";
            case "key.mouse.middle" -> "mouse_wheel";
            default                 -> null;
        };
        if (mouse != null)
        {
            sprite(id("profet_settings", mouse), Math.round(cx - 8f), y + (pressed ? 1 : 0), 16, 16);
            return;
        }
        String label = mapping.getTranslatedKeyMessage().getString().toUpperCase(Locale.ROOT);
        // Must match keycap's width formula, or the cap is not centred on cx.
        int w = (int) Math.ceil(width(Face.FIVE_B, label, size)) + 14;
        keycap(label, Math.round(cx - w / 2f), y, size, pressed);
    }

    /**
     * The 64px texture is scaled down to size.
     */
    public void tile(String resource, int x, int y, int size)
    { blit(icon(resource), x, y, 0, 0, size, size, 64, 64, 64, 64, 0xFFFFFFFF); }

    /** Plays the UI button click sound. */
    public static void click()
    {
        Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance.forUI(
                SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    /**
     * Takes width and height and converts them to corners. Every clip needs an unclip().
     */
    public void clip(int x, int y, int w, int h)
    { g.enableScissor(x, y, x + w, y + h); }

    public void unclip()
    { g.disableScissor(); }
}
