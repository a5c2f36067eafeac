package io.github.evmefen.profetsettings;

import java.util.List;

/**
 * First row of a locked page: the padlock and the note on an amber plate,
 * in the colours of the server tag. It has no controls.
 */
public final class LockNoteRow extends ListItem {
    public final String note;
    private List<String> lines = List.of();

    private static final int PAD = 18, ICON = 14, GAP = 8, LINE = 11;

    public LockNoteRow(String note) { this.note = note; }

    @Override
    public float measure(Gfx g, Ctx c, int w) {
        // The text width leaves room for the padding, icon and gap plus a 14-pixel right margin,
        // and is never under 60, so a narrow row still wraps.
        lines = Rows.wrap(g, note, Math.max(60, w - PAD - ICON - GAP - 14), 99);
        // 28 pixels go around the text (the plate is inset 7 at top and bottom). A note too short
        // for the icon still gets the icon's height; three lines give 28 + 33 = 61.
        height = 28 + Math.max(ICON, lines.size() * LINE);
        return height;
    }

    @Override
    public void render(Gfx g, Ctx c, int x, float y, int w) {
        g.rectF(x + 10, y + 7, w - 20, height - 14, Skin.BLACK);
        g.rectF(x + 11, y + 8, w - 22, height - 16, 0xFF463A14);
        float mid = y + height / 2f;
        g.px(Rows.LOCK, Rows.LOCK_PAL, x + PAD, Math.round(mid - ICON / 2f), 2);
        // Centres the block of lines on the row's middle, one pixel lower.
        float ty = mid - lines.size() * LINE / 2f + 1;
        for (int i = 0; i < lines.size(); i++)
            g.vanillaF(lines.get(i), x + PAD + ICON + GAP, ty + i * LINE, 0xFFF1D36A, false);
        g.rectF(x, y + height - 1, w, 1, Skin.ROW_LINE_DARK);
        g.rectF(x, y + height - 2, w, 1, Skin.ROW_LINE_LIGHT);
    }
}
