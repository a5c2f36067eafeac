package io.github.evmefen.profetsettings;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.client.resources.language.I18n;

/**
 * The preview pane: a title, an inset cutout with the scene, and the note under it. The scene is
 * rebuilt only when the preview kind or the preset changes, so moving over rows of the same scene
 * never remounts it.
 */
public final class PreviewPane extends Widget {
    private String title = "";
    private double flipAt = -1;
    private double sceneAt = -1;
    /** The active scene, null for a kind with no registered scene. */
    private Preview scene;
    /** The kind {@link #scene} was mounted for; rebuilt only when this changes. */
    private String sceneKind;
    /** The name of the preset the scene was mounted for. */
    private String presetName;
    private ModDef.Preset preset;

    private final ModDef mod;

    public PreviewPane(ModDef mod) { this.mod = mod; }

    /** The preview kind of the current scene, or null. */
    String kind() { return sceneKind; }

    /** Retitle to the focused setting and (re)mount its scene when the kind changed. */
    public void focus(Setting s) { focus(s, null); }

    /**
     * Retitle to the focused setting or the focused preset, and (re)mount its scene when the kind
     * or preset changed.
     */
    public void focus(Setting s, ModDef.Preset p) {
        this.preset = p;
        // A preset takes precedence over the setting; either may yield a null kind.
        String kind = p != null ? mod.presetKinds.get(p.name()) : (s == null ? null : s.preview);
        // A setting without a preview kind gets the generic title, not its own label.
        String t = p != null ? p.name()
                : kind == null ? I18n.get("profet_settings.ui.preview") : s.label;
        // Only a real title change restarts the flip animation.
        if (!t.equals(title)) { title = t; flipAt = Motion.now(); }

        // Remount only when kind or preset changed.
        String pn = p == null ? null : p.name();
        // Presets are compared by name, so a different object with the same name does not remount.
        if (!Objects.equals(kind, sceneKind) || !Objects.equals(pn, presetName)) {
            sceneKind = kind;
            presetName = pn;
            Function<ModDef, Preview> make = kind == null ? null : mod.previews.get(kind);
            // With no registered factory, scene stays null and render shows the hint instead.
            scene = make == null ? null : make.apply(mod);
            // The fade restarts even when no scene was built, so the hint fades in too.
            sceneAt = Motion.now();
        }
    }

    /** Mount time of the current scene, or -1 without one. */
    double sceneMount() { return scene == null ? -1 : scene.mountAt; }

    /** The current title. */
    String title() { return title; }

    /** The note under the cutout; a preset note longer than 2 wrapped lines is suppressed. */
    String noteText(Gfx g, int w) {
        if (preset == null) return I18n.get("profet_settings.ui.preview.note");
        String full = mod.presetNote(preset);
        // A large line cap is used only to count lines. More than two lines hides the note
        // entirely rather than cutting it.
        return Rows.wrap(g, full, w, 99).size() <= 2 ? full : "";
    }

    /** The note last shown, set by {@link #render}. */
    String note() { return lastNote; }
    private String lastNote = "";

    @Override
    public void render(Gfx g, Ctx c) {
        g.rect(x, y, w, h, Skin.PANE);
        g.rect(x, y, 1, h, Skin.BLACK);
        g.rect(x + 1, y, 2, h, Skin.LEFT_EDGE);

        // Compute the font size first so the title can be centred on its glyph-box height.
        String upperTitle = title.toUpperCase(Locale.ROOT);
        float fs = g.fit(Gfx.Face.TEN, upperTitle, c.sz.fs + 5, w - 28, 0.6f);
        int tx = x + 14, ty = y + 12;
        float off = 0, al = 1;
        if (flipAt >= 0) {
            // Over 180ms the title slides down from 5px above and fades in.
            float p = Motion.progress(flipAt, 180f, c.now);
            if (p >= 1f) flipAt = -1;
            else { off = -5 * (1f - p); al = p; }
        }
        float prev = g.alpha;
        g.alpha *= al;
        // glyph box centred in a line of at least 16px.
        float boxH = fs * 1.2f;
        // Example: fs=10 gives a 12px box, centred with 2px above it in the 16px line.
        g.textLs(Gfx.Face.TEN, upperTitle, tx, ty + off + (Math.max(boxH, 16) - boxH) / 2 + 0.270f * fs, fs, Skin.TXT, true, .03f);
        g.alpha = prev;

        int pvx = tx, pvy = y + 38, pvw = w - 26;
        // fixed scene height
        int pvh = 150;
        g.recessed(pvx, pvy, pvw, pvh);

        // Fade the scene in over 220ms after it is mounted.
        float fade = sceneAt < 0 ? 1 : Motion.progress(sceneAt, 220f, c.now);
        float pa = g.alpha;
        g.alpha *= fade;
        // Keep the scene inside the cutout.
        g.clip(pvx, pvy, pvw, pvh);
        if (scene != null) scene.render(g, c, pvx, pvy, pvw, pvh);
        else {
            List<String> lines = Rows.wrap(g, I18n.get("profet_settings.ui.preview.hint"), pvw - 28, 99);
            // 12px per line; the block is centred vertically in the cutout.
            int total = lines.size() * 12;
            for (int i = 0; i < lines.size(); i++) {
                int lw = g.vanillaWidth(lines.get(i));
                g.vanilla(lines.get(i), pvx + (pvw - lw) / 2, pvy + (pvh - total) / 2 + i * 12 + 2, Skin.DESC, true);
            }
        }
        g.unclip();
        g.alpha = pa;
        // Without a scene, no note is drawn and lastNote keeps its previous value.
        if (scene != null) {
            lastNote = noteText(g, pvw);
            // Wraps to at most 2 lines, matching the limit applied in noteText.
            List<String> note = lastNote.isEmpty() ? List.<String>of() : Rows.wrap(g, lastNote, pvw, 2);
            for (int i = 0; i < note.size(); i++)
                g.vanilla(note.get(i), tx, pvy + pvh + 8 + i * 12 + 2, Skin.DESC, true);
        }
    }
}
