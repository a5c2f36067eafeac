package io.github.evmefen.profetsettings;

import net.minecraft.client.input.KeyEvent;

/**
 * The keystroke a widget acted on, carrying the modifiers and editing shortcuts
 * Minecraft parsed for it.
 */
public record KeyIn(int key, int scancode, int modifiers, boolean shift, boolean control, boolean selectAll, boolean copy, boolean cut, boolean paste)
{
    /** Copies what a vanilla key event reports; the scancode is not kept. */
    public static KeyIn of(KeyEvent e)
    {
        return new KeyIn(e.key(), 0, e.modifiers(), e.hasShiftDown(), e.hasControlDown(),
            e.isSelectAll(), e.isCopy(), e.isCut(), e.isPaste());
    }

    /**
     * Named like the vanilla key event's methods, so code written against either reads the same.
     */
    public boolean hasShiftDown() { return shift; }

    public boolean isSelectAll() { return selectAll; }

    public boolean isCopy() { return copy; }

    public boolean isCut() { return cut; }

    public boolean isPaste() { return paste; }
}
