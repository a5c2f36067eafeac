package io.github.evmefen.profetsettings;

import java.util.Locale;

/**
 * A group banner: optional icon, spaced caps label, and a rule to the right
 * edge.
 */
public final class GroupHeader extends ListItem
{
    public final String text;
    public final String icon;

    public GroupHeader(String text) { this(text, null); }

    public GroupHeader(String text, String iconResource)
    {
        this.text = text;
        this.icon = iconResource;
    }

    /** Height of the band the label is centred in: the icon's 24px, or the label's line height. */
    private float boxH(Ctx c)
    { return icon != null ? 24 : (c.sz.fs + 5) * 1.1f; }

    @Override
    public float measure(Gfx g, Ctx c, int w)
    {
        // These top margins must match those in render().
        height = (icon != null ? 14 : 12) + boxH(c) + 2;
        return height;
    }

    @Override
    public void render(Gfx g, Ctx c, int x, float y, int w)
    {
        // Example: index 3 starts 72ms after enterAt.
        double start = enterAt + enterIndex * 24;
        // Before its turn in the stagger the header draws nothing at all.
        if (entering() && c.now < start) return;
        boolean pushed = false;
        // Alpha is restored at the end so the fade does not leak into later items.
        float prev = g.alpha;
        if (entering())
        {
            // Fade and slide in from the left, staggered 24ms per index.
            float p = Motion.progress(start, 240f, c.now);
            if (p >= 1f)
            {
                // Animation finished.
                enterAt = -1;
            }
            else
            {
                float e = Motion.ROW_IN.at(p);
                g.alpha = e;
                g.pushTranslate(-10 * (1f - e), 0);
                pushed = true;
            }
        }
        int fs = c.sz.fs + 5;
        float top = y + (icon != null ? 14 : 12);
        float bh = boxH(c);
        float tx = x + 14;
        if (icon != null)
        {
            // The 64px icon texture drawn at 24px.
            g.tile(icon, Math.round(tx), Math.round(top), 24);
            // The 24px icon plus a 10px gap.
            tx += 34;
        }
        String t = text.toUpperCase(Locale.ROOT);
        // Centre the caps in the band; the offset differs with and without the icon.
        float capTop = top + (bh - fs * 1.1f) / 2f + (icon != null ? 0.22f : 0.15f) * fs;
        g.textLs(Gfx.Face.TEN, t, tx, capTop, fs, Skin.TXT, true, 0.03f);
        float tw = g.widthLs(Gfx.Face.TEN, t, fs, 0.03f);
        // The rule starts 10px after the label and ends 14px from the right. It is skipped when
        // the label leaves no room.
        float rx = tx + tw + 10, re = x + w - 14;
        float ry = top + bh / 2f - 1;
        if (re > rx)
        {
            g.rectF(rx, ry,     re - rx, 2, Skin.ROW_LINE_DARK);
            g.rectF(rx, ry + 2, re - rx, 1, Skin.rgb(0x3F4044));
        }
        // Pop only if pushed, so the pose stack stays balanced.
        if (pushed) g.pop();
        g.alpha = prev;
    }
}
