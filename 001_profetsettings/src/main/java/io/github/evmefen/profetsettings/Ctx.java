package io.github.evmefen.profetsettings;

/** Frame-local render state handed down the tree. */
public final class Ctx
{
    /**
     * Far outside any widget, so hover tests fail until a real pointer position is set.
     */
    public int   mx = -1000, my = -1000;
    public double now = Motion.now();
    public Skin.Size sz = Skin.Size.LG;
    public boolean blocked;
    // The widget holding the text caret, set by the screen.
    public Widget  focus;
    public boolean keyNav;

    /** Whether {@code w} is the widget holding the caret. */
    public boolean has(Widget w)
    {
        return focus == w;
    }
}
