/*
 * Placeholder row that sizes itself from its wrapped note and draws its label and note above a
 * two-tone bottom rule.
 */
package io.github.evmefen.profetsettings;

/**
 * Placeholder row with a label and an optional note in the description role.
 */
public final class EmptyRow extends Row
{
    public EmptyRow(String label, String desc)
    {
        this.label = label;
        this.desc = desc;
    }

    @Override
    public float measure(Gfx g, Ctx c, int w)
    {
        // Wraps the note to the width inside the row padding before the height is taken.
        wrapDesc(g, c, w - rowPadL() - rowPadR());
        // Text starts 8px down, so 16 leaves 8px above and below the text block.
        height = 16 + textBlockH(c);
        return height;
    }

    @Override
    public void render(Gfx g, Ctx c, int x, float y, int w)
    {
        // Dark line on the last pixel row, light line just above it.
        g.rectF(x, y + height - 1, w, 1, Skin.ROW_LINE_DARK);
        g.rectF(x, y + height - 2, w, 1, Skin.ROW_LINE_LIGHT);
        drawLabel(g, c, x + rowPadL(), y + 8, label, Skin.TXT);
        drawDesc(g, c, x + rowPadL(), y + 8);
    }
}
