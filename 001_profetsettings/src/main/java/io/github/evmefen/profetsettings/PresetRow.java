package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.resources.language.I18n;

/** Quick-picks row: an inline button group, one button per preset of the mod. */
public final class PresetRow extends Row {
    private final ModDef mod;
    private boolean stack;
    private final List<TactileButton> buttons = new ArrayList<>();
    /** Widgets to register for focus + click dispatch. */
    private final List<Widget> kids = new ArrayList<>();
    /** Fired with the tapped preset. */
    public Consumer<ModDef.Preset> onPick = p -> {};

    public PresetRow(ModDef mod) {
        this.mod = mod;
        this.label = I18n.get("profet_settings.ui.quick");
        this.desc = I18n.get("profet_settings.ui.quick.desc");
        for (ModDef.Preset p : mod.presets) {
            TactileButton b = new TactileButton();
            b.label = p.name();
            // onPick is read at click time, so assigning it after construction still takes effect.
            b.onClick = () -> onPick.accept(p);
            buttons.add(b);
            kids.add(b);
        }
    }

    /** No widgets while the mod shows a locked note. */
    @Override
    public List<Widget> widgets() {
        // The same kids list is returned each time; the buttons are only hidden while locked.
        return mod.lockedNote() != null ? List.of() : kids;
    }

    /** The preset for a button press: the hovered button (pointer) else the focused one; presets without a preview kind give null. */
    ModDef.Preset picked(Ctx c, Widget focus, boolean ptr) {
        if (ptr) {
            for (int i = 0; i < buttons.size(); i++) {
                TactileButton b = buttons.get(i);
                // Buttons parked at -1000 during the staggered entrance fail the -500 test, so
                // they can't be picked.
                if (!c.blocked && b.x > -500 && b.contains(c.mx, c.my)) return withKind(mod.presets.get(i));
            }
        }
        // Button index i matches mod.presets index i, because the constructor builds both in that
        // order.
        int i = buttons.indexOf(focus);
        return i < 0 ? null : withKind(mod.presets.get(i));
    }

    private ModDef.Preset withKind(ModDef.Preset p) {
        return mod.presetKinds.containsKey(p.name()) ? p : null; // only presets with a preview kind
    }

    /** The button at index {@code i}. */
    public Widget button(int i) { return buttons.get(i); }

    private int btnH() { return 22; }

    @Override
    public float measure(Gfx g, Ctx c, int w) {
        int inner = w - rowPadL() - rowPadR();
        int bw = 0;
        // Each button's width plus a 3px gap.
        for (TactileButton b : buttons) bw += b.fitWidth(g, c) + 3;
        int availText = inner - bw - 12;
        // With less than 150px left for text, the buttons drop below the text and the description
        // wraps to the full inner width.
        stack = availText < 150;
        wrapDesc(g, c, stack ? inner : Math.max(60, availText));
        // Example with a 20px text block: stacked gives 16+20+6+22=64; side by side gives
        // 16+max(20,22)=38.
        height = 16 + (stack ? (textBlockH(c) + 6 + btnH()) : Math.max(textBlockH(c), btnH()));
        return height;
    }

    @Override
    public void render(Gfx g, Ctx c, int x, float y, int w) {
        // Staggered entrance by index; before its turn the row parks its buttons off-screen so nothing is clickable
        if (entering() && c.now < enterAt + enterIndex * 24) { for (TactileButton b : buttons) b.bounds(-1000, -1000, 1, 1); return; }
        boolean pushed = false; float prev = g.alpha;
        if (entering()) {
            float p = Motion.progress(enterAt + enterIndex * 24, 240f, c.now);
            // A finished entrance clears enterAt, so later frames skip the fade.
            if (p >= 1f) enterAt = -1;
            else { float e = Motion.ROW_IN.at(p); g.alpha = e; g.pushTranslate(-10 * (1f - e), 0); pushed = true; }
        }
        boolean lock = mod.lockedNote() != null;
        for (TactileButton b : buttons) b.enabled = !lock; // greys + blocks the inline buttons
        boolean hover = !lock && !c.blocked && c.mx >= x && c.mx < x + w && c.my >= y && c.my < y + height;
        if (hover) g.rectF(x, y, w, height, 0x0BFFFFFF);
        if (flashAt >= 0) flashAt = -1;
        g.rectF(x, y + height - 1, w, 1, Skin.ROW_LINE_DARK);
        g.rectF(x, y + height - 2, w, 1, Skin.ROW_LINE_LIGHT);
        float top = y + 8;
        float rtH = stack ? (textBlockH(c) + 6 + btnH()) : Math.max(textBlockH(c), btnH());
        float ty = stack ? top : top + (rtH - textBlockH(c)) / 2f;
        int tx = x + rowPadL();
        drawLabel(g, c, tx, ty, label, lock ? Skin.DIM : Skin.TXT);
        // "Custom" marker in accent when the current values match no preset.
        ModDef.Preset cur = mod.currentPreset();
        if (cur == null) {
            String s = I18n.get("profet_settings.ui.custom");
            float lw = g.width(Gfx.Face.FIVE_B, label, c.sz.fs);
            g.text(Gfx.Face.FIVE_B, s, tx + lw, ty + 0.316f * c.sz.fs, c.sz.fs, Skin.accent.ah(), true);
        }
        drawDesc(g, c, tx, ty);

        // Right-align the button group, laid out from the last button.
        int cx = x + w - rowPadR();
        int cy = Math.round(stack ? (top + textBlockH(c) + 6) : (top + (rtH - btnH()) / 2f));
        // Walking backwards lets cx shrink from the right edge, so the last preset ends up
        // rightmost.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            TactileButton b = buttons.get(i);
            int bw = b.fitWidth(g, c);
            cx -= bw;
            b.bounds(cx, cy, bw, btnH());
            // Reference comparison; only the preset returned by currentPreset is highlighted.
            b.accent = mod.presets.get(i) == cur;
            b.render(g, c);
            cx -= 3;
        }
        // The translate is popped before alpha is restored, and alpha is restored on every path.
        if (pushed) g.pop();
        g.alpha = prev;
    }
}
