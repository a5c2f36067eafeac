package io.github.evmefen.profetsettings;

import java.util.List;
import java.util.function.IntConsumer;

/**
 * The left rail: one entry per mod, icon and name on LG, icon and short name
 * on MD, the icon alone on SM. The selected entry sits on the selection ramp
 * with an accent bar; a click selects.
 */
public final class ModNav extends Widget {
    public List<ModDef> mods = List.of();
    public IntConsumer onSelect = i -> {};
    public int selected;
    /** Set while the pointer is held on the rail: the entry under it shows pressed. */
    public boolean pointerDown;

    private static final int TOP = 8;

    private int rowH(Ctx c) { return c.sz.tile + 10; }

    /** The entry at layout y {@code my}, or -1. */
    private int at(Ctx c, int my) {
        int i = Math.floorDiv(my - y - TOP, rowH(c));
        return i >= 0 && i < mods.size() ? i : -1;
    }

    /** Centre of entry {@code i}, in layout pixels. */
    public int[] centre(Ctx c, int i) {
        return new int[]{x + (w - 3) / 2, y + TOP + i * rowH(c) + (rowH(c) - 2) / 2};
    }

    @Override
    public void render(Gfx g, Ctx c) {
        Skin.Size sz = c.sz;
        int rh = rowH(c), tile = sz.tile;
        int hov = hovered(c) ? at(c, c.my) : -1;
        int ex = x + 4, ew = w - 3 - 8; // inside the rail's edge planks
        g.clip(x, y, w - 3, h);
        for (int i = 0; i < mods.size(); i++) {
            ModDef m = mods.get(i);
            int ey = y + TOP + i * rh, eh = rh - 2;
            boolean sel = i == selected;
            if (sel) {
                g.rect(ex, ey, ew, eh, Skin.SEL_BG);
                g.rect(ex, ey, ew, 1, Skin.SEL_HI);
                g.rect(ex, ey + eh - 1, ew, 1, Skin.SEL_LO);
                g.rect(ex, ey, 3, eh, Skin.accent.ah());
            } else if (i == hov) {
                g.rect(ex, ey, ew, eh, pointerDown ? Skin.SEL_LO : 0x0BFFFFFF);
            }
            int iy = ey + (eh - tile) / 2;
            int ix = sz == Skin.Size.SM ? ex + (ew - tile) / 2 : ex + 9;
            g.rect(ix - 1, iy - 1, tile + 2, tile + 2, Skin.BLACK);
            g.tile(m.iconResource, ix, iy, tile);
            if (sz == Skin.Size.SM) continue;
            String name = sz == Skin.Size.LG ? m.name : m.shortName;
            int tx = ix + tile + 8;
            float fs = g.fit(Gfx.Face.FIVE_B, name, sz.fs, ex + ew - 6 - tx, 0.7f);
            g.text(Gfx.Face.FIVE_B, name, tx, ey + (eh - fs * 1.2f) / 2f + 0.316f * fs, fs,
                    sel ? Skin.TXT : Skin.NAV_NAME, true);
        }
        g.unclip();
    }

    @Override
    public boolean mouseDown(Ctx c, int mx, int my, int button) {
        if (button != 0 || c.blocked || !visible || !contains(mx, my)) return false;
        int i = at(c, my);
        if (i < 0) return false;
        Gfx.click();
        onSelect.accept(i);
        return true;
    }
}
