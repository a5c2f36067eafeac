package io.github.evmefen.profetsettings;

import com.mojang.blaze3d.platform.TextInputManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * The settings window. It is laid out in virtual pixels at an effective GUI scale of at most 2,
 * edits values live, and Cancel reverts them to the state at open.
 */
public final class ProfetSettingsScreen extends Screen {
    private final Screen parent;
    private final List<ModDef> mods;
    private int sel;

    private final Gfx gfx = new Gfx();
    private final Ctx ctx = new Ctx();
    private final ModNav nav = new ModNav();
    private final TactileButton changedBtn = new TactileButton();
    private final TactileButton menuBtn = new TactileButton();
    private final TactileButton done = new TactileButton();
    private final TactileButton cancel = new TactileButton();
    private final TactileButton bugBtn = new TactileButton();
    private final TactileButton kofiBtn = new TactileButton();
    private final TactileButton resetMod = new TactileButton();
    private final TactileButton resetAll = new TactileButton();
    private final PixelScrollbar bar = new PixelScrollbar();
    private final BugReportModal bugModal = new BugReportModal();
    /** Recreated when the selected mod changes so the visual scene restarts. */
    private PreviewPane pane;

    private final List<ListItem> items = new ArrayList<>();
    private float scroll, scrollTarget;
    private float contentH;
    private double lastFrame = Motion.now();
    private boolean onlyChanged;
    private boolean menuOpen;
    /** Last control hovered in the list, the preview shows it. */
    private Setting focusSetting;
    /** Last time any value changed. */
    private double savedAt = -10_000;
    /** The widget under a mouse press, so drag and release keep working no matter where the cursor wanders. */
    private Widget pressed;
    /** Keyboard focus used by Tab, edit fields, draft text boxes, and the report dialog. */
    private Widget focus;

    // geometry, set by relayout()
    private int lx, ly, lw, lh, listW;
    /** Scale from the virtual layout to GUI pixels. */
    private float uiScale = 1f;
    /** The screen's size in virtual layout pixels. */
    private int vw, vh;
    /** Subtitle wrapped to the header width (LG tier only). */
    private List<String> subLines = List.of();
    private int pw, headerH, bodyH;
    private int wx, wy, ww, wh;
    private int rx, rw;
    private double menuAt = -1;
    private boolean built;
    private String subtitleKey;
    private String lockKey;
    private boolean inited;
    /** Save callbacks run on close; undo actions so Cancel can revert live edits. */
    private final List<Runnable> saves = new ArrayList<>();
    private final List<Runnable> restores = new ArrayList<>();
    private boolean measured;

    /** Clicks logged per window open (cap 12), with a '[profet settings]' prefix. */
    private int clicksLogged;
    /** Dev-only: a fixed pointer point in layout pixels, or {@code null} for the real mouse. */
    private int[] forcedMouse;

    ProfetSettingsScreen(Screen parent, List<ModDef> mods, String select) {
        super(Component.translatable("profet_settings.title"));
        this.parent = parent;
        this.mods = mods;
        // If no id matches, sel stays 0. If several match, the last one wins.
        for (int i = 0; i < mods.size(); i++) {
            if (mods.get(i).id.equals(select)) sel = i;
        }
        // undo snapshot (cancel) and stamp change
        for (ModDef m : mods) {
            // Keeps the unwrapped save callback. removed() runs these, so persisting never
            // restamps savedAt.
            Runnable save = m.onChange;
            saves.add(save);
            // The old callback is read into a local first. A lambda that called m.onChange would
            // call itself forever once the field is replaced.
            m.onChange = () -> {
                save.run();
                savedAt = Motion.now();
            };
            // The snapshot is taken once, at open. Cancel returns every mod to these values, not
            // to the state of the last save.
            restores.add(m.snapshot.get());
        }
        // The menu button placement is restored by Cancel along with the mod snapshots.
        int menuSpot = MenuButton.get();
        // Captured at open, so Cancel also undoes placement changes made in this window.
        restores.add(() -> MenuButton.set(menuSpot));
        pane = new PreviewPane(mod());
        // The preview opens on the first control.
        focusSetting = mod().all().get(0);

        // widget behavior (coords are set in relayout)
        nav.mods = mods;
        nav.onSelect = index -> {
            if (index != sel) {
                sel = index;
                pane = new PreviewPane(mods.get(sel));
                // A null key forces relayout() on the next render. That is how the new pane
                // receives its bounds.
                subtitleKey = null; // relayout gives the new pane its bounds
                scrollTarget = scroll = 0;
                rebuild(true);
            }
        };
        changedBtn.onClick = () -> {
            onlyChanged = !onlyChanged;
            scrollTarget = scroll = 0;
            rebuild(true);
        };
        menuBtn.onClick = () -> {
            menuOpen = !menuOpen;
            menuAt = Motion.now();
        };
        menuBtn.icon = g -> g.px(Rows.DOTS, Rows.WHITE,
                (menuBtn.w - 15) / 2f, (menuBtn.h - Skin.LIP) / 2f - 1, 3);
        // Reset is looked up at click time, the catalogue can refresh while the window stays open
        resetMod.label = I18n.get("profet_settings.ui.resetMod");
        resetAll.label = I18n.get("profet_settings.ui.resetAll");
        resetMod.onClick = () -> {
            menuOpen = false;
            mods.get(sel).resetAll();
            syncRows(true);
        };
        resetAll.onClick = () -> {
            menuOpen = false;
            for (ModDef m : mods) m.resetAll();
            syncRows(true);
        };
        // The report button owns its drawn mark.
        bugBtn.label = I18n.get("profet_settings.bug.button");
        bugBtn.iconPad = 16;
        bugBtn.icon = g -> {
            float tw = g.width(bugBtn.face, bugBtn.label, ctx.sz.fs);
            // The text's left edge is (w - tw + iconPad) / 2. The icon is drawn 18 px left of
            // that.
            float ix = (bugBtn.w - tw + bugBtn.iconPad) / 2f - 18;
            g.px(Rows.BUG, Map.of('x', Skin.accent.ah()), ix, (bugBtn.h - Skin.LIP - 14) / 2f, 2);
        };
        bugBtn.onClick = () -> {
            menuOpen = false;
            bugModal.open(mods, mod());
            focus = bugModal.initialFocus();
        };
        bugModal.requestFocus = w -> focus = w;
        // Support opens in the player's browser.
        kofiBtn.label = I18n.get("profet_settings.ui.kofi");
        kofiBtn.icon = g -> {
            float tw = kofiBtn.label.isEmpty() ? 0
                    : g.width(kofiBtn.face, kofiBtn.label, ctx.sz.fs);
            float ix = kofiBtn.label.isEmpty() ? (kofiBtn.w - 20) / 2f
                    : (kofiBtn.w - tw + kofiBtn.iconPad) / 2f - (30 - 5);
            g.px(Rows.CUP, Rows.CUP_PAL, ix, (kofiBtn.h - Skin.LIP - 14) / 2f, 2);
        };
        kofiBtn.onClick = () -> {
            menuOpen = false;
            // A host that can't open links only gets a log line.
            try {
                ProfetSettings.uriOpener.accept(URI.create("https://ko-fi.com/example-creator"));
            } catch (Throwable ex) {
                ProfetSettings.LOG.warn("Could not open Ko-fi", ex);
            }
        };
        done.label = I18n.get("profet_settings.ui.done");
        done.accent = true;
        done.sheen = true;
        done.onClick = this::onClose;
        cancel.label = I18n.get("profet_settings.ui.cancel");
        cancel.onClick = () -> {
            // Runs the mod snapshots first, then the menu button placement, in the order they were
            // added.
            for (Runnable r : restores) r.run(); // revert live edits and the menu button placement
            onClose();
        };
    }

    /**
     * Re-scan the registry and swap a mod's catalogue only when its row list actually differs.
     * Called from {@link #init()} when the screen is re-initialised.
     */
    private void refreshMods() {
        for (int i = 0; i < mods.size(); i++) {
            ModDef old = mods.get(i);
            ModDef fresh = ProfetSettings.rebuild(old.id);
            // A mod is kept when the rebuild yields nothing or the same rows. Its existing rows
            // then stay bound to the live settings.
            if (fresh == null || keys(fresh).equals(keys(old))) continue;
            Runnable save = fresh.onChange;
            fresh.onChange = () -> {
                save.run();
                savedAt = Motion.now();
            };
            mods.set(i, fresh);
            if (i == sel) {
                pane = new PreviewPane(fresh);
                pickFocus();
            }
            // Forces the next render to rebuild rows from the swapped catalogue.
            built = false;
        }
    }

    private static List<String> keys(ModDef m) {
        List<String> out = new ArrayList<>();
        for (ModDef.Group g : m.groups) {
            out.add("#" + g.name());
            for (Setting s : g.items()) {
                // Kind is part of the key, so a setting that changes type but keeps its key still
                // counts as a change.
                out.add(s.key + ":" + s.kind); // shape included, a type change is a real change
            }
        }
        return out;
    }

    private boolean hasBugMods() {
        for (ModDef m : mods) if (!m.issuesRepo.isEmpty()) return true;
        return false;
    }

    private ModDef mod() {
        return mods.get(sel);
    }

    @Override
    protected void init() {
        // The first init() skips this because the catalogue was just wrapped in the constructor.
        if (inited) refreshMods();
        inited = true;
        // Layout runs in virtual pixels, scaled so the effective GUI scale is at most 2.
        int gs = Math.max(1, minecraft.getWindow().getGuiScale());
        int e = Math.min(gs, 2);
        // The effective scale is capped at 2. With GUI scale 4: e = 2, uiScale = 0.5, and a
        // 480-wide GUI becomes 960 layout pixels. At scale 1 or 2, uiScale stays 1.
        uiScale = e / (float) gs;
        vw = Math.round(width / uiScale);
        vh = Math.round(height / uiScale);
        ctx.sz = Skin.Size.of(vw);
        relayout();
        built = false; // rows are rebuilt on the next render
    }

    /** Tagline plus version, shown under the title. */
    private String subtitle() {
        return mod().tagline + (mod().version.isEmpty() ? "" : " \u00b7 v" + mod().version);
    }

    private void relayout() {
        Skin.Size sz = ctx.sz;
        // Window dimensions, in virtual pixels.
        ww = Math.min(vw - 2 * sz.gap, sz.maxW());
        wh = Math.min(vh - 2 * sz.gap, Math.min(sz.maxH(), Math.round(vh * 0.88f)));
        wx = (vw - ww) / 2;
        wy = (vh - wh) / 2;
        // Body stops above the footer band.
        bodyH = wh - 44;
        // Nav and preview have fixed tier widths. Only the rows between those blocks flex with the panel.
        rx = wx + sz.lw;
        // A zero preview width hides the preview pane. MD gets a 210-px preview only when the
        // window is at least 700 wide.
        pw = sz.pw > 0 ? sz.pw : sz == Skin.Size.MD && ww >= 700 ? 210 : 0;
        rw = ww - sz.lw - pw;
        headerH = 46;
        subLines = List.of();
        if (sz == Skin.Size.LG) {
            // Wrap the subtitle into the space left beside the toolbar buttons.
            Gfx g = gfx;
            int chgW = (int) Math.ceil(g.width(Gfx.Face.FIVE_B,
                    I18n.get("profet_settings.ui.changed", 99), sz.fs)) + 20;
            // Subtitle width is the list width minus 28 side padding, the 35-px kebab, its 10-px
            // gap, the Changed button and 20 more. The button is measured with a count of 99 to
            // reserve its widest form. With rw 500 and chgW 80 this gives 327. The result never
            // drops below 120.
            int availSub = rw - 28 - 35 - 10 - chgW - 10 - 10;
            subLines = Rows.wrap(g, subtitle(), Math.max(120, availSub), 99);
            // Each wrapped line past the first adds 10 px. Three lines give a 71-px header.
            headerH = 51 + (subLines.size() - 1) * 10; // each extra line grows the header
        }
        // Widget bounds, in virtual pixels.
        nav.bounds(wx, wy, sz.lw, bodyH);
        pane.bounds(wx + ww - pw, wy, pw, bodyH);
        lx = rx;
        ly = wy + headerH;
        lw = rw;
        lh = bodyH - headerH;
        // Leaves 12 px on the right for the scrollbar placed below.
        listW = lw - 12;
        bar.bounds(lx + lw - 12, ly, 12, lh);
        // Dragging the bar sets scroll and target together, so the list follows without easing.
        bar.onScroll = s -> scroll = scrollTarget = s;
        // List width may have changed, so row heights are measured again.
        measured = false;
    }

    /** Header widgets final position, right aligned, kebab at the panel edge, Changed left of it. */
    private void layoutHeader(Gfx g) {
        Skin.Size sz = ctx.sz;
        int cy = wy + headerH / 2;
        int right = rx + rw - 14;
        menuBtn.bounds(right - 35, cy - sz.bh / 2, 35, sz.bh);
        changedBtn.label = I18n.get("profet_settings.ui.changed", changedCount());
        changedBtn.accent = onlyChanged;
        int cw = changedBtn.fitWidth(g, ctx);
        changedBtn.bounds(menuBtn.x - 10 - cw, cy - sz.bh / 2, cw, sz.bh);
        // The two reset buttons float below the kebab, equal width.
        int bw = Math.max(130, Math.max(resetMod.fitWidth(g, ctx), resetAll.fitWidth(g, ctx)) + 12);
        // The popover's right edge sits 6 px past the kebab's right edge. The first button sits 6
        // px below the popover top.
        resetMod.bounds(menuBtn.x + menuBtn.w - bw + 6, menuBtn.y + menuBtn.h + 4 + 6,
                bw - 12, sz.bh);
        resetAll.bounds(resetMod.x, resetMod.y + sz.bh + 6, bw - 12, sz.bh);
        // footer, Done anchored to the panel's right inside the band
        int dw = Math.max(done.fitWidth(g, ctx), Math.round(sz.sw * 1.1f));
        done.bounds(wx + ww - 14 - dw, wy + wh - 44 + 8, dw, 28);
        int cw2 = Math.max(cancel.fitWidth(g, ctx), Math.round(sz.sw * 1.1f));
        cancel.bounds(done.x - 10 - cw2, done.y, cw2, 28);
        // The report button sits flush left, shown only when a listed mod has an issues repo.
        if (hasBugMods()) {
            bugBtn.visible = true;
            // Measure with the padding it will be drawn with.
            int savedEnd = wx + 2; // saved-indicator state
            bugBtn.label = I18n.get("profet_settings.bug.button");
            // Label and padding are reset every layout pass because an earlier pass may have
            // switched to the short label.
            bugBtn.iconPad = 16;
            int bbw = bugBtn.fitWidth(g, ctx);
            // Fall back to the short label when the full one would reach Cancel.
            if (savedEnd + 10 + bbw > cancel.x - 10) {
                bugBtn.label = I18n.get("profet_settings.bug.buttonShort");
                bbw = bugBtn.fitWidth(g, ctx);
            }
            bugBtn.bounds(wx + 14, done.y, bbw, 28);
        } else {
            bugBtn.visible = false;
            // Parked far off screen so it can neither be hit nor ringed.
            bugBtn.bounds(-1000, -1000, 1, 1);
        }
        // The support button follows the report button, but disappears rather than colliding in dense states.
        int kStart = bugBtn.visible ? bugBtn.x + bugBtn.w + 8 : wx + 14;
        // Restored each pass because a narrow layout blanks the label below.
        kofiBtn.label = I18n.get("profet_settings.ui.kofi");
        kofiBtn.iconPad = 26;
        int kw = kofiBtn.fitWidth(g, ctx);
        // Too wide with its label, so the button collapses to a 34-px icon.
        if (kStart + kw > cancel.x - 10) {
            kofiBtn.label = "";
            kofiBtn.iconPad = 0;
            kw = 34;
        }
        // Even the icon can collapse off: it is hidden when 34 px still reaches Cancel.
        kofiBtn.visible = kStart + kw <= cancel.x - 10;
        if (kofiBtn.visible) kofiBtn.bounds(kStart, done.y, kw, 28);
        else kofiBtn.bounds(-1000, -1000, 1, 1);
    }

    private int changedCount() {
        return mod().changedCount();
    }

    private boolean visible(ModDef m, Setting s) {
        // Library settings never show under the Changed filter.
        return !onlyChanged || (!s.library && s.changed());
    }

    private void rebuild(boolean animate) {
        // Keyboard focus held by a row's widget would outlive its row.
        for (ListItem it : items) if (it.widgets().contains(focus)) focus = null;
        items.clear();
        List<ModDef> src = List.of(mod());
        lockKey = mod().lockedNote();
        // The lock note is always the first item. debugHasLockNote() reads index 0.
        if (lockKey != null) items.add(new LockNoteRow(lockKey));
        if (!onlyChanged) {
            PresetRow pr = new PresetRow(mod());
            pr.onPick = this::pickPreset;
            items.add(pr);
        }
        for (ModDef m : src) {
            for (ModDef.Group g : m.groups) {
                List<Setting> vis = new ArrayList<>();
                for (Setting s : g.items()) if (visible(m, s)) vis.add(s);
                if (vis.isEmpty()) continue;
                items.add(new GroupHeader(g.name()));
                for (Setting s : vis) {
                    SettingRow r = new SettingRow(m, s);
                    r.onValue = this::afterChange;
                    r.screen = this; // rows reach back to the screen
                    items.add(r);
                }
            }
        }
        // Reached only under the filter with no lock note. Otherwise the preset row or the note
        // fills the list.
        if (items.isEmpty()) {
            // nothing left under the changed filter
            items.add(new EmptyRow(I18n.get("profet_settings.ui.noChanged"),
                    I18n.get("profet_settings.ui.noChanged.desc")));
        }
        if (animate) {
            double now = Motion.now();
            int i = 0;
            for (ListItem it : items) {
                it.enterAt = now;
                // Only setting and preset rows stagger their entry. Later rows all share slot 14,
                // so long lists don't wait.
                it.enterIndex = Math.min(
                        (it instanceof SettingRow || it instanceof PresetRow) ? i : 0, 14);
                i++;
            }
        }
        built = true;
        measured = false;
        pickFocus();
    }

    /** Open the preview on the first control in the list. */
    private void pickFocus() {
        focusSetting = null;
        for (ListItem it : items) {
            if (it.setting() != null) {
                focusSetting = it.setting();
                break;
            }
        }
    }

    /** Total content height for the scrollbar, measured once per (re)build from the real text. */
    private void measure(Gfx g) {
        float top = 0;
        for (ListItem it : items) {
            it.top = top;
            top += it.measure(g, ctx, listW);
        }
        // 10 px of padding below the last row.
        contentH = top + 10;
        measured = true;
        // The inner max is missing here, but the outer max already keeps the target at 0 or more
        // when content is shorter than the list.
        scrollTarget = Math.max(0, Math.min(scrollTarget, contentH - lh));
    }

    /** Apply a preset and stagger the flash through the settings it actually changed. */
    private void pickPreset(ModDef.Preset p) {
        // Values are captured in m.all() order and matched by index below. This assumes
        // applyPreset keeps the same settings in the same order.
        List<Object> before = new ArrayList<>();
        ModDef m = mod();
        for (Setting s : m.all()) before.add(s.get.get());
        m.applyPreset(p);
        // cascade the flash down the rows the preset changed
        double now = Motion.now();
        int n = 0, i = 0;
        for (Setting s : m.all()) {
            // Objects.equals tolerates null values and compares boxed values by content, so only
            // real changes flash.
            if (Objects.equals(s.get.get(), before.get(i++))) continue;
            // Each changed row flashes 35 ms after the one before. The third changed row starts 70
            // ms after the preset is picked.
            flashRow(s, now, n * 35);
            n++;
        }
        syncRows(false);
        if (onlyChanged) rebuild(false);
    }

    private void flashRow(Setting s, double now, double delay) {
        for (ListItem it : items) {
            if (it instanceof SettingRow r && r.setting == s) r.flash(now, delay);
        }
    }

    /** Live values may all move at once (a preset / a reset), so refresh every row in place. */
    private void syncRows(boolean flashChanged) {
        double now = Motion.now();
        for (ListItem it : items) {
            if (it instanceof SettingRow r) r.sync(now);
        }
        // Under the filter, rows whose values moved to or from the default must be added or
        // dropped.
        if (onlyChanged) rebuild(false); // rows leaving the filter
    }

    private void afterChange() {
        savedAt = Motion.now();
        // Under the changed filter, a row whose value went back to its default leaves the list, so re-filter.
        if (onlyChanged) {
            for (ListItem it : items) {
                // rebuild() clears items, so this loop must return right after it. Iterating on
                // would hit a ConcurrentModificationException.
                if (it instanceof SettingRow r && !r.setting.changed()) {
                    rebuild(false);
                    return;
                }
            }
        }
    }

    /** Backdrop, real blur plus a dark wash so the window stays the subject. */
    private void background(GuiGraphicsExtractor graphics, float alpha) {
        Gfx g = gfx.begin(graphics);
        g.blurBackground(alpha);
        g.fill(0, 0, width, height, 0xA8060810);
    }

    /** Replaces the vanilla background with this screen's own blur and wash. */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float alpha) {
        background(graphics, alpha);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float alpha) {
        double now = Motion.now();
        // Mouse coordinates arrive in GUI pixels; convert them to layout pixels.
        ctx.mx = (int) Math.floor(mouseX / uiScale);
        ctx.my = (int) Math.floor(mouseY / uiScale);
        if (forcedMouse != null) {
            ctx.mx = forcedMouse[0];
            ctx.my = forcedMouse[1];
        }
        ctx.now = now;
        ctx.blocked = bugModal.open; // underlying chrome never reacts while the report window is up
        ctx.focus = focus;
        syncTextInput();
        Skin.Size sz = ctx.sz;
        Gfx g = gfx.begin(graphics);
        g.push();
        g.scale(uiScale, uiScale); // everything below is drawn and measured in layout pixels
        // Checked before the built test. A lock note appearing or vanishing rebuilds without the
        // entry animation.
        if (built && !Objects.equals(lockKey, mod().lockedNote())) {
            // The lock note changed: rebuild, which drops keyboard focus held by a widget that goes away.
            rebuild(false);
        }
        if (!built) rebuild(true);
        // Re-layout when the subtitle or the size tier changes.
        if (subtitleKey == null || !subtitleKey.equals(subtitle() + ctx.sz)) {
            subtitleKey = subtitle() + ctx.sz;
            relayout();
        }
        layoutHeader(g);
        // Measures after relayout() and layoutHeader(), because row heights depend on the current
        // listW.
        if (!measured) measure(g);
        nav.pointerDown = pressed == nav;
        // Motion.now() is in milliseconds, so dt is in seconds, capped at 0.1 so a stall cannot
        // jump the list.
        double dt = Math.min(0.1, (now - lastFrame) / 1000.0);
        lastFrame = now;
        // Clamped every frame because content or list height can shrink after a rebuild or
        // relayout. The inner max keeps short content at 0.
        scrollTarget = Math.max(0, Math.min(scrollTarget, Math.max(0, contentH - lh)));
        // The list eases toward the target. At 60 fps, dt * 16 ≈ 0.27 of the remaining distance
        // per frame, and the factor is capped at 1 so it never overshoots.
        scroll += (scrollTarget - scroll) * (float) Math.min(1, dt * 16);
        // Snaps once within 0.05 px so the easing settles exactly on the target.
        if (Math.abs(scrollTarget - scroll) < 0.05f) scroll = scrollTarget;
        // window, with a drop shadow to ground it
        g.rect(wx, wy + 6, ww, wh, 0x59000000);
        g.frame(wx, wy, ww, wh, Skin.BLACK);
        g.rect(wx, wy, ww, wh, Skin.WIN);
        // Navigation rail
        g.rect(nav.x, nav.y, nav.w, nav.h, Skin.LEFT);
        g.rect(nav.x + nav.w - 3, nav.y, 2, nav.h, Skin.LEFT_EDGE); // seat plank
        g.rect(nav.x + nav.w - 1, nav.y, 1, nav.h, Skin.BLACK); // its right-hand wall
        nav.selected = sel;
        nav.render(g, ctx);
        // Right header band, title left, toolbar right
        g.rect(rx, wy, rw + pw, headerH, Skin.HEAD);
        g.rect(rx, wy + headerH - 2, rw + pw, 1, Skin.HEAD_EDGE);
        g.rect(rx, wy + headerH - 1, rw + pw, 1, Skin.BLACK); // under-rule
        drawTitle(g);
        changedBtn.render(g, ctx);
        menuBtn.render(g, ctx);
        // virtualized rows, parked when off-viewport, widgets must always be positioned
        g.clip(lx, ly, lw, lh);
        Setting hovered = null;
        for (ListItem it : items) {
            float iy = ly + it.top - scroll;
            // Rows outside the viewport are skipped. Their widgets are parked so stale positions
            // cannot take clicks or Tab focus.
            if (iy + it.height < ly || iy > ly + lh) {
                if (it instanceof SettingRow || it instanceof PresetRow) parkWidgets(it);
                continue;
            }
            // Mark the row whose setting the preview shows.
            if (it instanceof Row r)
                r.focused = it.setting() != null && it.setting() == focusSetting;
            // Hovering counts only inside the list area and left of the scrollbar. It is
            // suppressed while the report window is open.
            boolean inList = !ctx.blocked
                    && ctx.my >= ly && ctx.my < ly + lh && ctx.mx >= lx && ctx.mx < lx + lw;
            if (inList && ctx.mx < lx + listW && ctx.my >= iy && ctx.my < iy + it.height
                    && it.setting() != null) hovered = it.setting();
            it.render(g, ctx, lx, iy, listW);
        }
        g.unclip();
        // the preview swaps in the instant you move to another control
        if (hovered != null) focusSetting = hovered;
        bar.contentH = contentH;
        bar.viewH = lh;
        bar.scroll = scroll;
        bar.render(g, ctx);
        if (pw > 0) {
            ModDef.Preset pp = null;
            for (ListItem it : items) {
                if (it instanceof PresetRow pr) {
                    pp = pr.picked(ctx, focus, !bugModal.open);
                    break;
                }
            }
            pane.focus(focusSetting, pp);
            pane.render(g, ctx);
        }
        // Footer
        g.rect(wx, wy + wh - 44, ww, 44, Skin.HEAD);
        g.rect(wx, wy + wh - 44, ww, 1, Skin.BLACK);
        g.rect(wx, wy + wh - 43, ww, 2, Skin.HEAD_EDGE);
        if (bugBtn.visible) bugBtn.render(g, ctx);
        if (kofiBtn.visible) kofiBtn.render(g, ctx);
        cancel.render(g, ctx);
        done.render(g, ctx);
        // One ring, over whatever a Tab landed on.
        if (!bugModal.open) drawRing(g);
        // Reset popover, slides and fades in
        if (menuOpen) {
            float k = Motion.progress(menuAt, 140, now);
            float e = Motion.SOFT.at(k);
            float prev = g.alpha;
            g.alpha = e;
            // The popover box is 6 px wider than the reset buttons on each side. Its top is 4 px
            // below the kebab, matching the offsets in layoutHeader().
            int mx0 = resetMod.x - 6, my0 = menuBtn.y + menuBtn.h + 4, mw = resetMod.w + 12;
            // With a button height of 24 the popover is 66 px tall.
            int mh = 6 + sz.bh + 6 + sz.bh + 6; // pad, resetMod, gap, resetAll, pad
            // The popover starts 5 px higher and slides down as the easing reaches 1.
            g.pushTranslate(0, -5f * (1 - e));
            g.rect(mx0, my0 + 4, mw, mh, 0x66000000);
            g.frame(mx0, my0, mw, mh, Skin.BLACK);
            g.rect(mx0, my0, mw, mh, Skin.WIN);
            g.rect(mx0, my0, mw, 2, Skin.rgb(0x4A4B4F));
            resetMod.render(g, ctx);
            resetAll.render(g, ctx);
            g.pop();
            // Alpha is restored so later drawing is not faded.
            g.alpha = prev;
        }
        // The report window draws above the chrome, and the text input area follows the caret of the active box.
        if (bugModal.open) {
            // Unblocked so the report window's own widgets react to the pointer.
            ctx.blocked = false;
            bugModal.render(g, ctx, vw, vh);
            TextBox tb = bugModal.focusedBox(focus);
            if (tb != null && tb.caretX >= 0) {
                // The caret is in layout pixels, so it is scaled back to GUI pixels for the
                // input-method area. The area is 1 px wide and 10 layout px tall.
                int gx = Math.round(tb.caretX * uiScale), gy = Math.round(tb.caretY * uiScale);
                minecraft.textInputManager().setTextInputArea(gx, gy, gx + 1, gy + Math.round(10 * uiScale));
            }
        }
        g.pop();
    }

    /** The accessibility ring: a bright frame around whatever a Tab key landed on. */
    private void drawRing(Gfx g) {
        Widget f = focus;
        // Only list widgets in view and the chrome buttons get a ring; parked widgets never do.
        if (!ctx.keyNav || f == null || f.x < -500) return;
        // The 4-px tolerance matches the ring margin, so a widget flush with the list edge still
        // gets its ring.
        boolean inList = f.y >= ly - 4 && f.y + f.h <= ly + lh + 4
                && f.x >= lx && f.x < lx + lw;
        boolean header = f == changedBtn || f == menuBtn || f == bugBtn
                || f == kofiBtn || f == done || f == cancel;
        if (!inList && !header) return;
        // The ring sits 4 px outside the widget and is 2 px thick. The side bars skip the corners
        // already covered by the top and bottom bars.
        int x0 = f.x - 4, y0 = f.y - 4, x1 = f.x + f.w + 4, y1 = f.y + f.h + 4;
        g.fill(x0, y0, x1, y0 + 2, Skin.WHITE);
        g.fill(x0, y1 - 2, x1, y1, Skin.WHITE);
        g.fill(x0, y0 + 2, x0 + 2, y1 - 2, Skin.WHITE);
        g.fill(x1 - 2, y0 + 2, x1, y1 - 2, Skin.WHITE);
    }

    /** Move an offscreen row's widgets out of reach of clicks and Tab. */
    private void parkWidgets(ListItem it) {
        for (Widget w : it.widgets()) w.bounds(-1000, -1000, 1, 1);
    }

    /**
     * The title scales down to fit beside the toolbar buttons, to no less than 60% of its size.
     * On LG the wrapped subtitle is drawn below it.
     */
    private void drawTitle(Gfx g) {
        Skin.Size sz = ctx.sz;
        String title = mod().name.toUpperCase(Locale.ROOT);
        float base = sz == Skin.Size.LG ? sz.fs + 9 : sz == Skin.Size.MD ? sz.fs + 6 : sz.fs + 5;
        int tx = rx + 14;
        int avail = changedBtn.x - 10 - tx;

        float fs = base;
        float nat = g.widthLs(Gfx.Face.TEN, title, base, 0.02f);
        // The title shrinks to fit but not below 60% of base. With base 20: avail 150 and nat 200
        // give 15, while nat 400 would give 7.5 and is clamped to 12.
        if (nat > avail) fs = Math.max(base * 0.6f, base * avail / nat);
        if (sz == Skin.Size.LG) {
            // The (base - fs) term moves a shrunken title down so it stays visually centred
            // against the full-size line.
            g.textLs(Gfx.Face.TEN, title, tx, wy + 8 + 0.22f * fs + (base - fs) * 0.35f, fs, Skin.TXT, true, 0.02f);
            for (int i = 0; i < subLines.size(); i++) {
                // Lines are 10 px apart to match the header growth in relayout().
                g.vanilla(subLines.get(i), tx, wy + 8 + 21 + 2 + 2 + i * 10, Skin.DESC, true);
            }
        } else {
            // Centre the title vertically in the header.
            float box = fs * 1.1f;
            g.textLs(Gfx.Face.TEN, title, tx, wy + (headerH - box) / 2 + 0.22f * fs, fs, Skin.TXT, true, 0.02f);
        }
    }

    /** Convert a pointer event from GUI pixels to layout pixels. */
    private void setPointer(double x, double y) {
        ctx.mx = (int) Math.floor(x / uiScale);
        ctx.my = (int) Math.floor(y / uiScale);
        ctx.now = Motion.now();
    }

    private List<Widget> hitOrder() {
        List<Widget> w = new ArrayList<>();
        // Popover buttons come first so they win over widgets drawn beneath the open menu.
        if (menuOpen) { w.add(resetMod); w.add(resetAll); }
        if (bugBtn.visible) w.add(bugBtn);
        if (kofiBtn.visible) w.add(kofiBtn);
        w.add(done);
        w.add(cancel);
        w.add(menuBtn);
        w.add(changedBtn);
        return w;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        return onClick(e.x(), e.y(), e.button());
    }

    private boolean onClick(double px, double py, int b) {
        setPointer(px, py);
        int mx = ctx.mx, my = ctx.my;
        ctx.blocked = false;
        // While the report window is open it takes every click.
        if (bugModal.open) {
            Widget hit = bugModal.mouseDown(ctx, mx, my, b);
            pressed = hit;
            ctx.keyNav = false;
            // Only focusable widgets take keyboard focus. A click on anything else clears it.
            focus = hit != null && hit.focusable() ? hit : null; // text boxes take keyboard too
            ctx.focus = focus;
            syncTextInput();
            return true;
        }
        // The post-increment logs only the first 12 clicks. The counter keeps climbing afterwards,
        // which is why the hit log below tests <= 12 to pair with the same clicks.
        if (clicksLogged++ < 12) ProfetSettings.LOG.info(
                "[profet settings] click {} at {},{} (gui {}x{}, {}), menu={}",
                b, mx, my, width, height, ctx.sz, menuOpen);
        if (menuOpen) {
            // clicks on the reset buttons themselves still reach them via hitOrder() below.
            boolean inMenu = resetMod.contains(mx, my) || resetAll.contains(mx, my);
            // The kebab is left out so its own onClick toggles the menu. Closing here first would
            // let that toggle reopen it.
            if (!inMenu && !menuBtn.contains(mx, my)) menuOpen = false;
        }
        Widget hit = null;
        // Hit order is popover, footer, toolbar, then scrollbar, then list rows, then the nav
        // rail. The first widget that accepts the press wins.
        for (Widget w : hitOrder()) if (w.mouseDown(ctx, mx, my, b)) { hit = w; break; }
        if (hit == null && bar.mouseDown(ctx, mx, my, b)) hit = bar;
        // The list test stops at listW, so a press on the scrollbar strip never reaches a row.
        if (hit == null && my >= ly && my < ly + lh && mx >= lx && mx < lx + listW) {
            rows:
            for (ListItem it : items)
                for (Widget w : it.widgets())
                    if (w.visible && w.mouseDown(ctx, mx, my, b)) { hit = w; break rows; }
        }
        if (hit == null && nav.mouseDown(ctx, mx, my, b)) hit = nav;
        pressed = hit;
        if (clicksLogged <= 12) ProfetSettings.LOG.info("[profet settings] hit {}",
                hit == null ? "nothing" : hit.getClass().getSimpleName());
        // Click focuses a text box so you can type straight away, but the accessibility ring waits for Tab.
        ctx.keyNav = false;
        focus = hit != null && hit.focusable() ? hit : null;
        return true; // the screen owns the press outright, panel or not, background never gets it
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        return onRelease(e.x(), e.y(), e.button());
    }

    private boolean onRelease(double px, double py, int button) {
        setPointer(px, py);
        if (bugModal.open) {
            bugModal.mouseUp(ctx, ctx.mx, ctx.my, button);
            pressed = null;
            return true;
        }
        if (pressed != null) pressed.mouseUp(ctx, ctx.mx, ctx.my, button);
        // belt and suspenders: a release outside any captured widget still settles held state.
        for (Widget w : hitOrder()) if (w != pressed) w.mouseUp(ctx, ctx.mx, ctx.my, button);
        pressed = null;
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        return onDrag(e.x(), e.y());
    }

    private boolean onDrag(double px, double py) {
        setPointer(px, py);
        if (bugModal.open) bugModal.mouseDrag(ctx, ctx.mx, ctx.my);
        else if (pressed != null) pressed.mouseDrag(ctx, ctx.mx, ctx.my);
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double sx, double sy) {
        return onScroll(x, y, sy);
    }

    private boolean onScroll(double x, double y, double sy) {
        setPointer(x, y);
        if (bugModal.open) return bugModal.mouseScrolled(ctx, ctx.mx, ctx.my, sy);
        if (ctx.my >= ly && ctx.my < ly + lh && ctx.mx >= lx && ctx.mx < lx + lw) {
            // Each wheel notch moves 30 layout px. A positive sy scrolls toward the top.
            scrollTarget = Math.max(0, Math.min(Math.max(0, contentH - lh), scrollTarget - (float) sy * 30));
            return true;
        }
        return false;
    }

    /** Keyboard focus order, the header controls first, then each visible widget row, then the footer. */
    private List<Widget> focusOrder() {
        List<Widget> out = new ArrayList<>();
        out.add(changedBtn);
        out.add(menuBtn);
        for (ListItem it : items)
            for (Widget w : it.widgets())
                if (w.visible && w.focusable() && w.x > -500) out.add(w); // never Tab to a parked row
        if (bugBtn.visible) out.add(bugBtn);
        if (kofiBtn.visible) out.add(kofiBtn);
        out.add(cancel);
        out.add(done);
        return out;
    }

    @Override
    public boolean keyPressed(KeyEvent ev) {
        KeyIn e = KeyIn.of(ev);
        if (onKey(e)) return true;
        return super.keyPressed(ev);
    }

    private boolean onKey(KeyIn e) {
        int key = e.key();
        ctx.now = Motion.now();
        if (bugModal.open) {
            ctx.focus = focus;
            if (key == GLFW.GLFW_KEY_TAB) { // Tab walks the dialog only, it must never fall through to the screen
                List<Widget> order = bugModal.focusOrder();
                // A focus outside the order gives index -1. Tab then lands on the first widget,
                // and shift+Tab on the second to last.
                int i = order.indexOf(focus), n = order.size();
                focus = order.get(Math.floorMod(i + (e.hasShiftDown() ? -1 : 1), n));
                ctx.keyNav = true;
                ctx.focus = focus;
                syncTextInput();
                return true;
            }
            if (bugModal.keyEvent(ctx, e)) {
                // Hand focus back to the report button when the dialog closes.
                if (!bugModal.open) focus = bugBtn.visible ? bugBtn : null;
                return true;
            }
            // Every key is consumed while the report window is open, even unhandled ones.
            return true; // a modal owns the keyboard, nothing reaches the screen behind it
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) { // escape: close the menu first, then the window
            if (menuOpen) {
                menuOpen = false;
                return true;
            }
            onClose();
            return true;
        }
        if (key == GLFW.GLFW_KEY_TAB) { // Tab / shift+Tab cycle focus, and keys drive the focused widget
            List<Widget> order = focusOrder();
            int i = order.indexOf(focus);
            int n = order.size();
            // Same wraparound as in the report window. Tab past the last widget returns to the
            // first.
            Widget next = order.get(Math.floorMod(i + (e.hasShiftDown() ? -1 : 1), n));
            focus = next;
            ctx.keyNav = true; // this is the only way the accessibility ring turns on
            revealFocus(next);
            return true;
        }
        // Unhandled keys return false, so keyPressed passes them to the superclass.
        return focus != null && focus.keyEvent(ctx, e);
    }

    /** Scroll the row list until the focused widget is on screen. */
    private void revealFocus(Widget w) {
        if (w.y < ly || w.y + w.h > ly + lh) {
            // header or footer widget, not in the list
            if (w == changedBtn || w == menuBtn || w.y >= wy + bodyH) return;
            float rel = w.y - ly + scroll;
            // Centres the widget in the list. With lh 300 and a widget 800 px into the content,
            // the target is 650.
            scrollTarget = Math.max(0, Math.min(contentH - lh, rel - lh / 2f));
        }
    }

    /** Typed characters go to the report window or the focused widget. */
    @Override
    public boolean charTyped(CharacterEvent e) {
        return onChar(e.codepoint()) || super.charTyped(e);
    }

    private boolean onChar(int codepoint) {
        ctx.now = Motion.now();
        if (bugModal.open) {
            ctx.focus = focus;
            bugModal.typed(ctx, codepoint);
            return true;
        }
        return focus != null && focus.typed(ctx, codepoint);
    }

    /** Debug hook: force any content offset (headless shots can't scroll with a wheel). */
    public void debugScroll(float y) {
        scroll = scrollTarget = Math.max(0, Math.min(Math.max(0, contentH - lh), y));
    }

    /** Debug hook: park a row's widgets off screen. */
    public void debugParkRow(String key) {
        for (ListItem it : items) {
            if (it instanceof SettingRow r && r.setting.key.equals(key)) parkWidgets(it);
        }
    }

    /** Debug hook: scroll a row to near the top of the list. */
    public void debugRevealRow(String key) {
        for (ListItem it : items) {
            if (it instanceof SettingRow r && r.setting.key.equals(key)) {
                debugScroll(r.top - 24);
                return;
            }
        }
    }

    /**
     * Debug hook: GUI px of a row's control, {@code frac} 0..1 places a slider thumb, arrow choices
     * use below 0.5 as "previous" and 0.5+ as "next".
     */
    public int[] debugPoint(String key, float frac) {
        return gi(debugPoint0(key, frac));
    }

    public int[] debugReset(String key) {
        return gi(debugReset0(key));
    }

    public int[] debugPreset(int i) {
        return gi(debugPreset0(i));
    }

    public int[] debugChangedButton() {
        return gi(debugChangedButton0());
    }

    /** The cancel button centre in GUI pixels. */
    public int[] debugCancel() {
        return gi(new int[]{cancel.x + cancel.w / 2, cancel.y + cancel.h / 2});
    }

    public int[] debugDone() {
        return gi(debugDone0());
    }

    public int[] debugMenu() {
        return gi(debugMenu0());
    }

    public int[] debugMenuItem(int i) {
        return gi(debugMenuItem0(i));
    }

    /** Layout pixels to GUI pixels, the coordinates input events arrive in. */
    private int[] gi(int[] p) {
        // A null point passes through so callers can report a missing target.
        return p == null ? null : new int[]{Math.round(p[0] * uiScale), Math.round(p[1] * uiScale)};
    }

    private int[] debugPoint0(String key, float frac) {
        for (ListItem it : items) {
            if (it instanceof SettingRow r && r.setting.key.equals(key)) {
                Widget w = r.controlWidget();
                if (w instanceof ArrowChoice ac && frac >= 0) {
                    return frac < 0.5f ? ac.leftCentre() : ac.rightCentre();
                }
                if (w instanceof ThinSlider) {
                    // The slider track is inset 5 px at each end. For x 100, width 110 and frac
                    // 0.5, the point is x 155.
                    return new int[]{(int) (w.x + 5 + (w.w - 10) * frac), w.y + w.h / 2};
                }
                return new int[]{w.x + w.w / 2, w.y + w.h / 2};
            }
        }
        return null;
    }

    private int[] debugReset0(String key) {
        for (ListItem it : items) {
            if (it instanceof SettingRow r && r.setting.key.equals(key) && r.resetWidget().visible) {
                Widget w = r.resetWidget();
                return new int[]{w.x + w.w / 2, w.y + w.h / 2};
            }
        }
        return null;
    }

    private int[] debugPreset0(int i) {
        for (ListItem it : items) {
            if (it instanceof PresetRow r) {
                Widget w = r.button(i);
                return new int[]{w.x + w.w / 2, w.y + w.h / 2};
            }
        }
        return null;
    }

    /** Debug hook: the Changed/Show-All button's centre in layout pixels. */
    private int[] debugChangedButton0() {
        return new int[]{changedBtn.x + changedBtn.w / 2, changedBtn.y + changedBtn.h / 2};
    }

    /** Debug hook: the done button centre in layout pixels. */
    private int[] debugDone0() {
        return new int[]{done.x + done.w / 2, done.y + done.h / 2};
    }

    /** Debug hook: the kebab button centre in layout pixels. */
    private int[] debugMenu0() {
        return new int[]{menuBtn.x + menuBtn.w / 2, menuBtn.y + menuBtn.h / 2};
    }

    /** Debug hook: a popover button centre, 0 = reset mod, otherwise reset all, in layout pixels. */
    private int[] debugMenuItem0(int i) {
        TactileButton b = i == 0 ? resetMod : resetAll;
        return new int[]{b.x + b.w / 2, b.y + b.h / 2};
    }

    // debug hooks, let headless verification drive the user-visible surface the same way input does.

    /** Debug hook: force the pointer position in GUI pixels, or a negative x for none. */
    public void debugHover(int x, int y) {
        // Rounds where real pointer events floor, so a forced point can land 1 px from an event at
        // the same GUI pixel.
        forcedMouse = x < 0 ? null : new int[]{Math.round(x / uiScale), Math.round(y / uiScale)};
        ctx.mx = Math.round(x / uiScale);
        ctx.my = Math.round(y / uiScale);
    }

    /** Debug hook: the mod catalogue behind this window. */
    public List<ModDef> debugMods() {
        return mods;
    }

    /** Debug hook: the mod currently open. */
    public ModDef debugSelected() {
        return mod();
    }

    /** Debug hook: a left-rail entry's GUI-pixel centre, {@code null} when no mod has that id. */
    public int[] debugModPoint(String id) {
        for (int i = 0; i < mods.size(); i++) {
            if (mods.get(i).id.equals(id)) return gi(nav.centre(ctx, i));
        }
        return null;
    }

    /** Debug hook: a preset button's GUI-pixel centre on the selected mod, {@code null} when no presets. */
    public int[] debugPresetPoint(int i) {
        return gi(debugPreset0(i));
    }

    /** Debug hook: the preview's current title. */
    public String debugPreviewTitle() {
        return pane.title();
    }

    /** Debug hook: the note line the preview draws. */
    public String debugPreviewNote() {
        return pane.note();
    }

    /** Debug hook: the current visual-scene kind. */
    public String debugPreviewKind() {
        return pane.kind();
    }

    /** Debug hook: the scene's mount progress. */
    public double debugSceneMount() {
        return pane.sceneMount();
    }

    /** Debug hook: does the selected mod currently show the lock note. */
    public boolean debugHasLockNote() {
        return !items.isEmpty() && items.get(0) instanceof LockNoteRow;
    }

    public int debugItemCount() {
        return items.size();
    }

    /** Debug hook: press at a GUI pixel point. */
    public void debugPress(int x, int y) {
        onClick(x, y, 0);
    }

    public void debugDrag(int x, int y) {
        onDrag(x, y);
    }

    public void debugRelease(int x, int y) {
        onRelease(x, y, 0);
    }

    /** The report button's centre in GUI pixels, so a test can drive the button instead of its callback. */
    public int[] debugBugButton() {
        return bugBtn.visible ? gi(new int[]{bugBtn.x + bugBtn.w / 2, bugBtn.y + bugBtn.h / 2}) : null;
    }

    public boolean debugBugModalOpen() {
        return bugModal.open;
    }

    public int[] debugBugSend() {
        return gi(bugModal.debugSendPoint());
    }

    public int[] debugBugCopy() {
        return gi(bugModal.debugCopyPoint());
    }

    public int[] debugBugTitle() {
        return gi(bugModal.debugTitlePoint());
    }

    public int[] debugBugDesc() {
        return gi(bugModal.debugDescPoint());
    }

    /** Debug hook: set the draft text. */
    public void debugSetBugDraft(String title, String desc) {
        bugModal.setDraft(title, desc);
    }

    /** The GitHub URL built for the current report. */
    public String debugBugUrl() {
        BugDiagnostics.Report r = bugModal.buildReport();
        return r == null ? "" : r.githubUrl();
    }

    public String debugBugBody() {
        BugDiagnostics.Report r = bugModal.buildReport();
        return r == null ? "" : r.fullBody();
    }

    public String debugBugStatus() {
        return bugModal.debugStatus();
    }

    /** Debug hook: whether a send is in flight. */
    public boolean debugBugSending() {
        return bugModal.debugSending();
    }

    public int debugBugSentNumber() {
        return bugModal.debugSentNumber();
    }

    /** Debug-only: a summary of the current layout. */
    public String debugLayout() {
        return ctx.sz + " ui=" + uiScale + " virt=" + vw + "x" + vh
                + " win=" + ww + "x" + wh + " gui=" + width + "x" + height
                + " list=" + lw + "x" + lh + " content=" + (int) contentH;
    }

    @Override
    public void onClose() {
        // Only switches screens. Saving happens in removed(), which both Done and Cancel reach
        // through this call.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void removed() {
        // Cancel runs the restores before onClose(), and onClose() leads here. So Cancel persists
        // the reverted values and Done persists the live ones.
        for (Runnable s : saves) s.run();
        // Persist the report draft.
        bugModal.saveDraft();
        // Stop text input only if this screen started it.
        if (textOwner != null) minecraft.textInputManager().stopTextInput();
        textOwner = null;
        super.removed();
    }

    /** The widget this screen started native text input for, or {@code null}. */
    private Object textOwner;

    /** Reconcile native text input with the focused draft box; only acts when the owner changes. */
    private void syncTextInput() {
        // Native text input is wanted only for a focused text box inside the open report window.
        Object want = bugModal.open && focus instanceof TextBox ? focus : null;
        // Acts only when the owner changes. This runs every frame and on focus moves, so it must
        // not restart text input each time.
        if (want == textOwner) return;
        TextInputManager tim = minecraft.textInputManager();
        if (want == null) tim.stopTextInput();
        else tim.startTextInput();
        textOwner = want;
    }

    /** Open the report window directly, as its button would. */
    void openBugReport() {
        bugModal.open(mods, mod());
        focus = bugModal.initialFocus();
    }

    public boolean debugBugSendEnabled() {
        return bugModal.debugSendEnabled();
    }

    public int[] debugBugView() {
        return gi(bugModal.debugViewPoint());
    }

    public boolean debugBugViewing() {
        return bugModal.debugViewing();
    }

    public String debugBugViewText() {
        return bugModal.debugViewText();
    }

    public String[] debugBugFields() {
        return bugModal.debugFields();
    }

    public void debugSetBugDraft(String title, String what, String steps, String expected) {
        bugModal.setDraft(title, what, steps, expected);
    }

    public void debugSaveBugDraft() {
        bugModal.saveDraft();
    }

    public int[] debugKofi() {
        return kofiBtn.visible ? gi(new int[]{kofiBtn.x + kofiBtn.w / 2, kofiBtn.y + kofiBtn.h / 2}) : null;
    }

    public boolean debugTextInputOn() {
        return textOwner != null;
    }
}
