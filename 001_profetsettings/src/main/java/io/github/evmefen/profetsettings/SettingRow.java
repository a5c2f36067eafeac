package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

/**
 * One setting row: label and wrapped description on the left, the control
 * on the right, a reset arrow when the value differs from default, and a
 * small dot that pops in when the changed-state flips.
 */
public final class SettingRow extends Row {

    public final Setting setting;
    private final ModDef mod;

    private final SwitchToggle sw;
    private final ThinSlider slider;
    private final ArrowChoice seg;
    private final TactileButton btn;
    private int actionW;
    /** The owning screen, passed to an ACTION setting's onPress callback. */
    public Screen screen;
    /** The control widget for this row's setting kind (toggle, slider, seg, or button). */
    private final Widget control;
    private final ResetArrow reset = new ResetArrow();
    private final Motion.Tween dot = new Motion.Tween(0f); // changed-state 0..1
    private boolean wasChanged;
    private boolean stack; // control drops under the text when the row is too narrow
    private int choiceW;

    private double bumpAt = -1; // value-text scale bump (slider)

    /** the widget list handed to screen — empty while a server-locked row is
     *  showing, so no control can ever be focused, clicked, scrolled, or hovered */
    private final List<Widget> kids = new ArrayList<>();

    /** Fired from every control-change path (toggle, slider, segmented, the
     *  reset arrow) but NOT from sync(). */
    public Runnable onValue = () -> {};

    /**
     * Exactly one of sw, slider, seg and btn is non-null, chosen by the setting kind. The final
     * else treats every kind other than ACTION, BOOL or RANGE as CHOICE.
     */
    public SettingRow(ModDef mod, Setting s) {
        this.mod = mod;
        label = s.label;
        desc = s.desc;
        this.setting = s;
        sw = s.kind == Setting.Kind.BOOL ? new SwitchToggle() : null;
        slider = s.kind == Setting.Kind.RANGE ? new ThinSlider() : null;
        seg = s.kind == Setting.Kind.CHOICE ? new ArrowChoice() : null;
        btn = s.kind == Setting.Kind.ACTION ? new TactileButton() : null;
        if (btn != null) {
            btn.label = s.buttonLabel;
            // The screen field is read when the button is clicked, not when the row is built, so
            // it can be assigned after construction.
            btn.onClick = () -> s.onPress.accept(screen);
            control = btn;
        } else if (sw != null) {
            sw.value = s.getBool();
            sw.onChange = v -> change(v);
            control = sw;
        } else if (slider != null) {
            slider.min = s.min;
            slider.max = s.max;
            slider.value = s.getInt();
            // The bump is stamped before the value is stored, so the readout starts scaling on the
            // same frame the drag moves it.
            slider.onChange = v -> { bumpAt = Motion.now(); change(v); };
            control = slider;
        } else {
            seg.options = s.options;
            seg.index = s.getInt();
            seg.onChange = i -> change(i);
            control = seg;
        }
        // The reset arrow follows the same order as change(): store the value, notify the mod
        // (unless it is a library setting), then tell listeners. It also has to sync, because the
        // value never went through the widget.
        reset.onClick = () -> {
            s.reset();
            if (!s.library) mod.onChange.run();
            sync(Motion.now());
            onValue.run();
        };
        kids.add(control);
        if (btn == null) kids.add(reset); // button rows have no reset arrow
        // The dot starts settled at the current state, so a row built with a non-default value
        // shows the dot without a pop-in.
        wasChanged = s.changed();
        dot.jump(wasChanged ? 1f : 0f);
    }

    private void change(Object v) {
        setting.put(v);
        if (!setting.library) mod.onChange.run(); // library settings own their effect
        onValue.run();
    }

    /** pull the backing value into the widget */
    public void sync(double now) {
        if (btn != null) return; // a button has no state to mirror
        if (sw != null) sw.set(setting.getBool(), now);
        else if (slider != null) { if (slider.value != setting.getInt()) bumpAt = now; slider.set(setting.getInt()); }
        else seg.set(setting.getInt());
    }

    @Override public Setting setting() { return setting; }

    @Override public List<Widget> widgets() { return locked() ? List.of() : kids; }

    /** client-only setting of a mod the server enforces: shown, marked, dormant */
    private boolean locked() { return !setting.library && mod.lockedNote() != null; }

    private int ctlW(Ctx c) {
        if (sw != null) return 48;
        if (btn != null) return actionW;
        // A slider row's gutter width comes from valueW(), not from this method.
        if (slider != null) return 0; // slider rows size by their value readout
        return choiceW;
    }

    private float ctlH(Ctx c) {
        if (sw != null || btn != null) return c.sz.bh;
        // The segmented control is 2 px taller than a button. A slider's row-line height is one
        // readout line at fs+1.
        return seg != null ? c.sz.bh + 2 : c.sz.lineH(c.sz.fs + 1);
    }

    /** width of the value readout at the current text size, at least 34 px */
    private int valueW(Gfx g, Ctx c) {
        // For example, a readout 28.4 px wide gives 34, and one 40.2 px wide gives 41.
        String v = setting.format.apply(setting.getInt());
        return Math.max(34, (int) Math.ceil(g.width(Gfx.Face.FIVE_B, v, c.sz.fs + 1)));
    }

    @Override
    public float measure(Gfx g, Ctx c, int w) {
        // control first: its measured width is what sizes the gutter, so the
        // wrapped description can never run under the toggle / segmented control
        if (seg != null) choiceW = seg.preferredWidth(g, c);
        if (btn != null) actionW = btn.fitWidth(g, c);
        int inner = w - rowPadL() - rowPadR();
        // gutter = reset slot + control; stack when too little is left for text
        int rcW = 26 + (slider != null ? valueW(g, c) : ctlW(c));
        int availText = inner - rcW - 12;
        // Slider rows never stack. The slider always sits on its own line below the text.
        stack = slider == null && availText < 150;
        wrapDesc(g, c, stack ? inner : Math.max(60, availText));
        // render() recomputes this same rt as rtH. Both formulas must stay identical, or the
        // drawing overflows the measured height.
        float rt = stack ? textBlockH(c) + 6 + Math.max(ctlH(c), 18)
                : Math.max(textBlockH(c), Math.max(ctlH(c), 18));
        // The 16 is 8 px above plus 8 px below. The 25 covers the slider, placed 5 px under the
        // text block and 20 px tall.
        height = 16 + rt + (slider != null ? 25 : 0);
        return height;
    }

    @Override
    public void render(Gfx g, Ctx c, int x, float y, int w) {
        // a freshly-built row waits out its stagger slot before fading in
        if (entering() && c.now < enterAt + enterIndex * 24) {
            parkWidgets(); // keep hidden controls out of hit-testing
            return;
        }
        boolean pushed = false;
        float prev = g.alpha;
        if (entering()) {
            float p = Motion.progress(enterAt + enterIndex * 24, 240f, c.now);
            // Once the fade finishes, the enter state is cleared, so later frames skip the alpha
            // and translate.
            if (p >= 1f) { enterAt = -1; }
            else {
                float e = Motion.ROW_IN.at(p);
                g.alpha = e;
                g.pushTranslate(-10f * (1f - e), 0);
                pushed = true;
            }
        }
        double now = c.now;
        boolean lock = locked();
        // This is re-applied every frame, so a lock that appears or lifts takes effect on the next
        // frame.
        control.enabled = !lock;
        boolean hover = !lock && !c.blocked && c.mx >= x && c.mx < x + w && c.my >= y && c.my < y + height;
        chromeBack(g, c, x, y, w, height, hover);
        // changed-state dot: pops in when the value leaves its default
        boolean ch = setting.changed();
        if (ch != wasChanged) {
            wasChanged = ch;
            // The dot restarts from 0 on every flip. When it flips off, ch is false and the dot is
            // not drawn, so only the pop-in is ever visible.
            dot.jump(0f);
            dot.to(ch ? 1f : 0f, 260f, Motion.LINEAR, now);
            reset.appear(now); // the arrow eases in with the flip
        }
        float dp = dot.get(now);
        if (dp > 0.01f && ch) {
            // The scale overshoots from 0 to 1.35 at dp = 0.6, then settles to 1.0 at dp = 1. For
            // example, dp = 0.3 gives 0.675.
            float s = dp < 0.6f ? (dp / 0.6f) * 1.35f : 1.35f - 0.35f * ((dp - 0.6f) / 0.4f);
            g.pushScale(x + 9, y + 14, s, s);
            g.rectF(x + 7, y + 12, 4, 4, Skin.accent.ah());
            g.pop();
        }
        float top = y + 8;
        float rtH = stack ? textBlockH(c) + 6 + Math.max(ctlH(c), 18)
                : Math.max(textBlockH(c), Math.max(ctlH(c), 18));
        int tx = x + rowPadL();
        float ty0 = stack ? top : top + (rtH - textBlockH(c)) / 2f; // centre the text against the control
        drawLabel(g, c, tx, ty0, label, lock ? Skin.DIM : Skin.TXT);
        if (lock) drawServerTag(g, c, tx, ty0); // why the knob won't move: the server wins
        drawDesc(g, c, tx, ty0);
        int right = x + w - rowPadR();
        // When stacked, the control's centre lies below the text block plus a 6 px gap. Otherwise
        // it is the middle of the row content.
        float centre = stack ? top + textBlockH(c) + 6 + Math.max(ctlH(c), 18) / 2f : top + rtH / 2f;
        if (slider != null) {
            // readout bumps when the value moves
            String v = setting.format.apply(setting.getInt());
            int fs = c.sz.fs + 1;
            float vw = g.width(Gfx.Face.FIVE_B, v, fs);
            float lh = fs * 1.2f;
            float sc = 1f;
            if (bumpAt >= 0) {
                float p = Motion.progress(bumpAt, 180f, now);
                // The readout scale rises from 1 to 1.28 at p = 0.4, then eases back to 1 at p =
                // 1.
                if (p >= 1f) bumpAt = -1; else sc = p < 0.4f ? 1f + 0.28f * (p / 0.4f) : 1.28f - 0.28f * ((p - 0.4f) / 0.6f);
            }
            float vx = right - vw;
            g.pushScale(right - vw / 2f, centre, sc, sc);
            g.text(Gfx.Face.FIVE_B, v, vx, centre - lh / 2f + 0.316f * fs, fs, Skin.VAL, true);
            g.pop();
            // The readout is treated as at least 34 px wide, matching valueW(), so the arrow slot
            // is at least as far left as the gutter measure() reserved.
            reset.bounds(Math.round(right - Math.max(34, vw) - 8 - 18), Math.round(centre - 9), 18, 18);
            slider.bounds(x + rowPadL(), Math.round(top + rtH + 5), w - rowPadL() - rowPadR(), 20);
        } else {
            int cw = ctlW(c);
            float chh = ctlH(c);
            control.bounds(right - cw, Math.round(centre - chh / 2f), cw, Math.round(chh));
            reset.bounds(right - cw - 8 - 18, Math.round(centre - 9), 18, 18);
        }
        // the reset slot stays put, so the control never shifts
        reset.visible = ch && !lock;
        if (reset.visible) reset.render(g, c);
        // When locked, the lock icon takes the reset slot.
        if (lock) g.px(Rows.LOCK, Rows.LOCK_PAL, reset.x + 2, Math.round(centre - 7), 2);
        control.render(g, c);
        if (pushed) g.pop();
        g.alpha = prev;
    }

    /** a small server tag drawn right after the label */
    private void drawServerTag(Gfx g, Ctx c, int tx, float ty) {
        float fs = g.fit(Gfx.Face.FIVE_B, label, c.sz.fs, Math.max(60, textW), 0.7f);
        // The tag text is 2 px smaller than the body text, but never smaller than 6.
        float tfs = Math.max(6, c.sz.fs - 2);
        String t = I18n.get("profet_settings.ui.server");
        float tw = g.width(Gfx.Face.FIVE_B, t, tfs);
        float th = tfs * 1.2f;
        float bx = tx + g.width(Gfx.Face.FIVE_B, label, fs) + 6;
        float by = ty + (c.sz.labelH() - th - 2) / 2f;
        g.rectF(bx - 1, by - 1, tw + 10, th + 4, Skin.BLACK);
        g.rectF(bx, by, tw + 8, th + 2, 0xFF463A14);
        g.text(Gfx.Face.FIVE_B, t, bx + 4, by + 1 + 0.316f * tfs, tfs, 0xFFF1D36A, false);
    }

    /** The row's control widget. */
    public Widget controlWidget() { return control; }

    /** The row's reset-arrow widget. */
    public Widget resetWidget() { return reset; }

    private void parkWidgets() {
        // A 1x1 box far off-screen keeps a hidden control from being hovered or clicked, since
        // bounds are only refreshed on render.
        control.bounds(-1000, -1000, 1, 1);
        reset.bounds(-1000, -1000, 1, 1);
    }
}
