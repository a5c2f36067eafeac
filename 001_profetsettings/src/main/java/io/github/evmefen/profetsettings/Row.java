package io.github.evmefen.profetsettings;

import java.util.List;

/**
 * The shared row chrome: the hover/focus backfill, the focus
 * accent bar + dark/light under-lines, the press flash, and the
 * label/desc text layout. Labels use the 5×7 bold face, fit()-shrunk
 * on narrow rows; descriptions use the vanilla face. Focus sits
 * independently of hover so keyboard navigation still reads.
 */
public abstract class Row extends ListItem {
    public String label = "";
    public String desc = "";

    protected final Motion.Tween bar = new Motion.Tween(0f);
    protected double flashAt = -1, flashDelay;
    public boolean focused;

    protected List<String> descLines = List.of();
    protected int textW; // text width rows wrapped against

    /** Fires the 550ms amber fade-flash (after an optional delay). */
    public void flash(double now, double delayMs) { flashAt = now; flashDelay = delayMs; }

    /** Left/right text inset inside the row. */
    protected int rowPadL() { return 18; }
    protected int rowPadR() { return 14; }

    /** Wrap desc into the available width (capped at 310 on LG);
     *  sizes without descriptions get none. */
    protected void wrapDesc(Gfx g, Ctx c, int availW) {
        Skin.Size sz = c.sz;
        // textW is still recorded, so drawLabel fits against the row width even when there is no
        // description.
        if (!sz.desc || desc.isEmpty()) { descLines = List.of(); textW = availW; return; }
        int maxW = (sz == Skin.Size.LG) ? Math.min(310, availW) : availW;
        // At most 99 lines are kept; the last one is ellipsized if words remain.
        descLines = Rows.wrap(g, desc, maxW, 99);
        textW = availW;
    }

    protected float textBlockH(Ctx c) {
        float h = c.sz.labelH();
        if (!descLines.isEmpty()) {
            // The 3px gap between the label and the first desc line matches the +3 in drawDesc.
            h += 3f + descLines.size() * c.sz.descLineH();
        }
        return h;
    }

    /** The shared backing: hover/focus bg, press flash, focus bar +
     *  dark/light under-lines. Call first in render(). `hover` is an
     *  explicit arg so a subclass can decide what counts as hovered. */
    protected void chromeBack(Gfx g, Ctx c, int x, float y, int w, float h, boolean hover) {
        bar.to((hover || focused) ? 1 : 0, 120, Motion.SOFT, c.now);
        if (hover || focused) g.rectF(x, y, w, h, 0x0BFFFFFF);

        if (flashAt >= 0) {
            float a = Motion.progress(flashAt + flashDelay, 550, c.now);
            // During the delay, progress is forced to 0 and nothing is drawn.
            if (c.now < flashAt + flashDelay) a = 0;
            if (a >= 1) { flashAt = -1; }
            else {
                float t = Motion.EASE_OUT.at(a);
                float al = (1 - t);
                if (c.now >= flashAt + flashDelay)
                    g.rectF(x, y, w, h, (int) (0x47 * al) << 24 | 0xF0A566); // #F0A566
            }
        }

        float b = bar.get(c.now);
        // The bar grows from the row's vertical centre. Below 1% it is skipped.
        if (b > 0.01f) {
            float bh = h * b;
            float by = y + (h - bh) / 2f;
            g.rectF(x, by, 3, bh, Skin.accent.ah());
        }
        // The dark line takes the row's last pixel row and the light line sits just above it, both
        // inside h.
        g.rectF(x, y + h - 1, w, 1, Skin.ROW_LINE_DARK);    // dark under-line
        g.rectF(x, y + h - 2, w, 1,
                Skin.ROW_LINE_LIGHT);                                 // light under-line
    }

    /** Label in the 5×7 bold face, fit()-shrunk so a long label
     *  never clips the control. */
    protected void drawLabel(Gfx g, Ctx c, int tx, float ty, String text, int color) {
        // The label is fitted against at least 60px even on very narrow rows.
        float fs = g.fit(Gfx.Face.FIVE_B, text, c.sz.fs, Math.max(60, textW), 0.7f);
        // A shrunk label moves down by 0.6 of the size lost. For example, 2 smaller puts it 1.2
        // lower, on top of the 0.316·fs offset.
        g.text(Gfx.Face.FIVE_B, text, tx, ty + 0.316f * fs + (c.sz.fs - fs) * 0.6f, fs, color, true);
    }

    /** Desc lines in the vanilla face, coloured Skin.DESC. */
    protected void drawDesc(Gfx g, Ctx c, int tx, float ty) {
        float dy = ty + c.sz.labelH() + 3;
        for (int i = 0; i < descLines.size(); i++) {
            g.vanillaF(descLines.get(i), tx, dy + i * c.sz.descLineH() + 1.5f, Skin.DESC, true);
        }
    }
}
