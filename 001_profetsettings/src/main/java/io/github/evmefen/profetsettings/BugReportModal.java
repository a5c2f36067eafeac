/*
 * Runs the bug-report modal dialog. open() narrows the installed mods to those with an issues
 * repository and restores the selection and draft; render() lays out every widget for the current
 * viewport and then draws the window; the mouse and key entry points route input to the widgets in
 * fixed hit and tab orders. Each edit calls changed(), which marks the draft dirty; render()
 * flushes it to BugState after two idle seconds, and close() flushes it at once. Sending builds
 * one report from the four fields, the two include toggles and a per-mod diagnostics snapshot
 * cached for one open. It delivers the report either through ReportSender's callback or by opening
 * a prefilled issue URL, falling back to the clipboard, and the sending, sentDirect, fallback and
 * sentSinceOpen flags decide button labels, send availability and whether the status line may be
 * cleared.
 */
package io.github.evmefen.profetsettings;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

/**
 * The centered "Report a bug" modal. It collects a short summary plus
 * what/steps/expected, attaches an automatic {@link BugDiagnostics} snapshot,
 * then either sends it through {@link ReportSender} or opens/copies the same
 * report as a prefilled GitHub issue.
 *
 * <p>An {@link ArrowChoice} selects the mod; closing the modal saves the draft
 * to {@link BugState}.
 */
public final class BugReportModal {
    /**
     * Maps the 'x' pixels of the close glyph to the normal text colour; passed to g.px when the
     * close button draws Rows.CLEAR.
     */
    private static final Map<Character, Integer> CLOSE_PAL = Map.of('x', Skin.TXT);

    /**
     * Orange palette for the header bug icon; Link uses the same colour value for its hover state.
     */
    private static final Map<Character, Integer> BUG_PAL = Map.of('x', Skin.rgb(0xF0A566));

    /**
     * Set by a successful open() and cleared by close(); render() draws nothing while it is false,
     * and callers read it to decide whether input goes here.
     */
    public boolean open;

    /** When the modal opened, or {@code -1}; drives its opening motion. */
    private double openAt = -1;

    /**
     * Modal rectangle and header/footer heights, recomputed by layout() on every render call and
     * then reused by render() for all drawing positions.
     */
    private int mx;
    private int my;
    private int mw;
    private int mh;
    private int headH;
    private int footH;

    /**
     * Holds only mods with a non-empty issuesRepo and is rebuilt by open(); while it is empty,
     * selectedMod(), snapshot() and buildReport() all return null.
     */
    private List<ModDef> mods = List.of();
    /**
     * Kept in step with modChoice through its onChange; selectedMod() clamps it, so a stale value
     * cannot index past the list.
     */
    private int modIdx;
    /** Diagnostics are selected-mod-specific, so cache them while the modal is open. */
    private final Map<String, BugDiagnostics.Snapshot> snaps = new HashMap<>();

    private final ArrowChoice modChoice = new ArrowChoice();
    private final TactileButton closeBtn = new TactileButton();
    private final TextBox titleBox = new TextBox(false);
    private final TextBox whatBox = new TextBox(true);
    private final TextBox stepsBox = new TextBox(true);
    private final TextBox expectBox = new TextBox(true);
    /** Read-only preview of the final report, toggled by {@link #viewLink}. */
    private final TextBox reportView = new TextBox(true);
    private final CheckBox modsCheck = new CheckBox();
    private final CheckBox logsCheck = new CheckBox();
    private final Link viewLink = new Link();
    private final TactileButton copyBtn = new TactileButton();
    private final TactileButton cancelBtn = new TactileButton();
    private final TactileButton sendBtn = new TactileButton();

    /** The control, if any, that captured the current mouse gesture. */
    private Widget pressed;

    /** A direct send is in flight. */
    private boolean sending;
    /**
     * Set only when ReportSender reports success; while true the send button stays disabled and
     * clearStatus() keeps the confirmation. Reset only by the next open() after a send.
     */
    private boolean sentDirect;
    /**
     * Set when a direct send fails for any reason other than rate limiting; it makes direct()
     * false, so later sends take the sendToGitHub() path until the next open() after a successful
     * send.
     */
    private boolean fallback;
    /**
     * Issue number from a successful direct send; debugSentNumber() exposes it only while
     * sentDirect holds.
     */
    private int sentNumber;
    /** {@code true} shows {@link #reportView} instead of the editable form. */
    private boolean viewing;
    /**
     * Length-and-hash key of the text last pushed into reportView; render() calls setText only
     * when the key changes, and toggleView() empties it to force a rewrite.
     */
    private String viewKey = "";
    /** Draft changed since the last save; flushed by {@link #saveDraft()}. */
    private boolean dirty;
    /**
     * Time of the last draft flush; render() compares c.now against it to decide the idle save.
     */
    private double savedAt;

    /** Moves keyboard focus. */
    public Consumer<Widget> requestFocus = w -> {};

    /**
     * When non-empty, this replaces the attachment summary under the checkboxes.
     */
    private String statusText = "";
    /**
     * Picks the accent colour instead of the OK colour for statusText.
     */
    private boolean statusError;
    /**
     * Set by a successful direct send or a successful URL open. The next open() then wipes the
     * fields and resets the delivery flags, and until then the cancel button is labelled as close.
     */
    private boolean sentSinceOpen;

    /**
     * Wires each widget callback to this modal, sets length limits and default ticks, then
     * overwrites fields and checkboxes with the persisted draft, so a new modal starts from the
     * last saved state.
     */
    public BugReportModal() {
        closeBtn.onClick = this::close;
        closeBtn.icon = g -> {
            // Centres a 10-unit glyph in the button, leaving Skin.LIP out of the vertical space,
            // and draws it at scale 2.
            g.px(Rows.CLEAR, CLOSE_PAL, (closeBtn.w - 10) / 2f, (closeBtn.h - Skin.LIP - 10) / 2f, 2);
        };
        // Switching mods counts as a draft edit, so the chosen mod id is saved with the text and
        // re-enables or disables send as usual.
        modChoice.onChange = i -> {
            modIdx = i;
            changed();
        };

        titleBox.maxLen = 120;
        titleBox.onChange = this::changed;
        // Submitting the summary moves focus on to whatBox instead of sending.
        titleBox.onSubmit = () -> requestFocus.accept(whatBox);
        whatBox.maxLen = 1500;
        whatBox.onChange = this::changed;
        stepsBox.maxLen = 1500;
        stepsBox.onChange = this::changed;
        expectBox.maxLen = 800;
        expectBox.onChange = this::changed;
        // The preview only shows generated text, so it is read-only and given no practical length
        // cap.
        reportView.readOnly = true;
        reportView.maxLen = Integer.MAX_VALUE;
        // Default ticks, replaced a few lines below by the values stored in the draft.
        modsCheck.checked = true;
        logsCheck.checked = true;
        modsCheck.onChange = this::changed;
        logsCheck.onChange = this::changed;
        viewLink.onClick = this::toggleView;
        copyBtn.onClick = this::copyReport;
        cancelBtn.onClick = this::close;
        sendBtn.accent = true;
        sendBtn.sheen = true;
        sendBtn.onClick = this::send;

        // Restore a draft left over from an earlier session.
        BugState.Data d = BugState.get();
        titleBox.setText(d.title);
        whatBox.setText(d.what);
        stepsBox.setText(d.steps);
        expectBox.setText(d.expected);
        modsCheck.checked = d.mods;
        logsCheck.checked = d.logs;
    }

    /** The widget that should hold focus the moment the modal opens. */
    public Widget initialFocus() {
        return titleBox;
    }

    /**
     * Opens the modal, preselecting {@code current} (or the draft's saved mod, or
     * the first reportable mod). A no-op when nothing reportable is installed.
     */
    public void open(List<ModDef> allMods, ModDef current) {
        // Only mods with an issues repository can take a report; with none, the method returns
        // before touching any state, so the modal stays closed.
        List<ModDef> reportable = new ArrayList<>();
        for (ModDef m : allMods) {
            if (!m.issuesRepo.isEmpty()) {
                reportable.add(m);
            }
        }
        if (reportable.isEmpty()) {
            return;
        }
        mods = reportable;
        modIdx = 0;
        // The caller's current mod wins over the draft's saved mod id, and index 0 stays when
        // neither matches. For example, with reportable ids [a, b], current null and draft mod b,
        // modIdx becomes 1.
        String want = current != null ? current.id : BugState.get().mod;
        for (int i = 0; i < mods.size(); i++) {
            if (mods.get(i).id.equals(want)) {
                modIdx = i;
                break;
            }
        }
        // Dropping cached snapshots makes every open collect fresh diagnostics.
        snaps.clear();
        // Parallel arrays: names[i] and icons[i] describe mods.get(i), matching the index
        // modChoice reports back.
        String[] names = new String[mods.size()];
        String[] icons = new String[mods.size()];
        for (int i = 0; i < mods.size(); i++) {
            names[i] = mods.get(i).name;
            icons[i] = mods.get(i).iconResource;
        }
        modChoice.options = names;
        modChoice.icons = icons;
        modChoice.set(modIdx);
        // A confirmed send starts clean on the next open.
        if (sentSinceOpen) {
            clearFields();
            sentSinceOpen = false;
            sentDirect = false;
            fallback = false;
        }
        // Always reopen on the editable form, not the preview.
        viewing = false;
        // An untouched crash draft is generated text, not real user input.
        if (staleCrashDraft()) {
            clearFields();
        }
        // A send still in flight from an earlier open keeps its message, because clearStatus()
        // returns early while sending or sentDirect is true.
        clearStatus();
        open = true;
        openAt = Motion.now();
    }

    private boolean staleCrashDraft() {
        // Stale only when the title still starts with the crash title text, the what field equals
        // the crash text exactly, and steps and expected are blank; any user edit to these breaks
        // the match and keeps the draft.
        return titleBox.text().startsWith(I18n.get("profet_settings.bug.crashTitle"))
                && whatBox.text().equals(I18n.get("profet_settings.bug.crashWhat"))
                && stepsBox.text().isBlank() && expectBox.text().isBlank();
    }

    /** Closes the modal, saving any unflushed edits first. */
    public void close() {
        open = false;
        // Dropping the captured widget stops a drag that was half done from reaching a closed
        // modal.
        pressed = null;
        viewing = false;
        saveDraft();
    }

    private void clearFields() {
        titleBox.setText("");
        whatBox.setText("");
        stepsBox.setText("");
        expectBox.setText("");
        // Forcing dirty makes saveDraft() write the emptied fields at once; the mod choice and
        // both checkboxes are left as they are.
        dirty = true;
        saveDraft();
    }

    private void changed() {
        dirty = true;
        // Same rule layout() applies: some text, no send in flight and no confirmed direct send.
        sendBtn.enabled = hasText() && !sending && !sentDirect;
        clearStatus();
    }

    /** Persists the draft when it changed (cheap no-op otherwise). */
    public void saveDraft() {
        if (!dirty) {
            return;
        }
        dirty = false;
        savedAt = Motion.now();
        BugState.Data d = BugState.get();
        // The stored mod id changes only when a mod is selected, so saving before any open keeps
        // the previous id.
        ModDef m = selectedMod();
        if (m != null) {
            d.mod = m.id;
        }
        d.title = titleBox.text();
        d.what = whatBox.text();
        d.steps = stepsBox.text();
        d.expected = expectBox.text();
        d.mods = modsCheck.checked;
        d.logs = logsCheck.checked;
        BugState.save();
    }

    private void clearStatus() {
        // Edits never erase an in-flight or confirmed delivery status.
        if (sending || sentDirect) {
            return;
        }
        statusText = "";
        statusError = false;
    }

    /** Whether reports go straight to the configured endpoint. */
    private boolean direct() {
        // Direct delivery needs a configured endpoint and no earlier non-rate-limit failure in
        // this cycle.
        return !ProfetSettings.reportEndpoint.isEmpty() && !fallback;
    }

    private boolean hasText() {
        // True when any of the four fields has non-whitespace text; the checkboxes do not count.
        return !titleBox.text().isBlank() || !whatBox.text().isBlank()
                || !stepsBox.text().isBlank() || !expectBox.text().isBlank();
    }

    /** The currently selected reportable mod, or {@code null} when none. */
    public ModDef selectedMod() {
        // Clamps modIdx into [0, size-1]; for example, size 3 with modIdx 5 selects index 2.
        return mods.isEmpty() ? null : mods.get(Math.max(0, Math.min(modIdx, mods.size() - 1)));
    }

    /** Diagnostics for the currently selected mod. */
    public BugDiagnostics.Snapshot snapshot() {
        ModDef m = selectedMod();
        if (m == null) {
            return null;
        }
        // Collects at most once per mod id until the next open() clears the map, so switching mods
        // back and forth reuses the first snapshot.
        return snaps.computeIfAbsent(m.id, id -> BugDiagnostics.collect(m));
    }

    /** The what/steps/expected fields joined into headed sections. */
    private String description() {
        StringBuilder sb = new StringBuilder();
        section(sb, "profet_settings.bug.what.heading", whatBox.text());
        section(sb, "profet_settings.bug.steps.heading", stepsBox.text());
        section(sb, "profet_settings.bug.expected.heading", expectBox.text());
        // trim() drops the blank line after the last section, and three blank fields give an empty
        // string.
        return sb.toString().trim();
    }

    private static void section(StringBuilder sb, String key, String text) {
        if (text.isBlank()) {
            return;
        }
        // Each section is a level-three Markdown heading from the translated key, the trimmed
        // text, then a blank line.
        sb.append("### ").append(I18n.get(key)).append('\n').append(text.trim()).append("\n\n");
    }

    /** The report title — typed, or derived from the first filled field. */
    private String title() {
        String t = titleBox.text().trim();
        if (!t.isEmpty()) {
            return t;
        }
        for (TextBox b : new TextBox[] {whatBox, stepsBox, expectBox}) {
            // First line of the first non-blank body field, split on any line break into at most
            // two pieces.
            String first = b.text().trim().split("\\R", 2)[0].trim();
            if (!first.isEmpty()) {
                // Lines over 72 characters become their first 69, trimmed, plus "..."; a
                // 100-character line therefore yields at most 72 characters.
                return first.length() > 72 ? first.substring(0, 69).trim() + "..." : first;
            }
        }
        // Reached only when all four fields are blank, which send() and sendToGitHub() already
        // refuse.
        return "";
    }

    /** Builds the final report from the current form + toggles, or {@code null} without a mod. */
    public BugDiagnostics.Report buildReport() {
        BugDiagnostics.Snapshot snap = snapshot();
        if (snap == null) {
            return null;
        }
        // Passes the title, the joined description and both checkbox states; every delivery path
        // and the preview use this one builder.
        return BugDiagnostics.buildReport(snap, title(), description(),
                modsCheck.checked, logsCheck.checked);
    }

    /** Prefills the title and what-happened fields. */
    public void setDraft(String title, String desc) {
        setDraft(title, desc, "", "");
    }

    /** Prefills every field and marks the draft as changed. */
    public void setDraft(String title, String what, String steps, String expected) {
        titleBox.setText(title);
        whatBox.setText(what);
        stepsBox.setText(steps);
        expectBox.setText(expected);
        // changed() both marks the draft dirty and refreshes the send button for the new text.
        changed();
    }

    /** Copies the whole report to the clipboard. */
    public void copyReport() {
        BugDiagnostics.Report r = buildReport();
        if (r == null) {
            return;
        }
        // statusError stays false so the message shows in the OK colour; sendToGitHub's failure
        // path shows the same message as an error.
        Minecraft.getInstance().keyboardHandler.setClipboard(r.fullBody());
        statusText = I18n.get("profet_settings.bug.copied");
        statusError = false;
    }

    private void toggleView() {
        viewing = !viewing;
        // Force a fresh materialisation — the form was authoritative while editing.
        viewKey = "";
        if (viewing) {
            // Focus follows what is visible: the preview when shown, otherwise the what-happened
            // field.
            requestFocus.accept(reportView);
        } else {
            requestFocus.accept(whatBox);
        }
    }

    /**
     * Delivers the report: directly through {@link ReportSender} when an endpoint
     * is configured and no earlier failure forced the fallback, otherwise via
     * {@link #sendToGitHub()}.
     */
    public void send() {
        // The button is disabled in these states too, but send() is public and can be called
        // directly, so it checks again.
        if (sending || sentDirect || !hasText()) {
            return;
        }
        // Without an endpoint, or once fallback is set, the issue-URL path handles the whole
        // delivery.
        if (!direct()) {
            sendToGitHub();
            return;
        }
        BugDiagnostics.Report r = buildReport();
        if (r == null) {
            return;
        }
        // Same cached snapshot buildReport() just used, sent alongside the report.
        BugDiagnostics.Snapshot snap = snapshot();
        sending = true;
        statusText = I18n.get("profet_settings.bug.sending");
        statusError = false;
        // The callback clears sending in every outcome, but only success sets sentDirect; after
        // rate limiting or another failure the user can press send again.
        ReportSender.send(ProfetSettings.reportEndpoint, snap, r, res -> {
            sending = false;
            if (res.ok()) {
                sentDirect = true;
                sentSinceOpen = true;
                sentNumber = res.number();
                statusText = I18n.get("profet_settings.bug.sent", res.number());
                statusError = false;
                clearDraftOnDisk();
            } else if (res.error().equals("rate_limited")) {
                statusText = I18n.get("profet_settings.bug.rateLimited");
                statusError = true;
            } else {
                // Any other failure: switch to the GitHub path and copy the
                // report so nothing is lost.
                fallback = true;
                // The full body goes to the clipboard before the status changes, so the report can
                // still be pasted after the switch to the issue path.
                Minecraft.getInstance().keyboardHandler.setClipboard(r.fullBody());
                statusText = I18n.get("profet_settings.bug.sendFailed");
                statusError = true;
            }
        });
    }

    /**
     * Only the four text fields are emptied on disk; mod and checkbox choices stay. Clearing dirty
     * keeps the still-filled form from being written back by a later save.
     */
    private void clearDraftOnDisk() {
        BugState.Data d = BugState.get();
        d.expected = "";
        d.steps = "";
        d.what = "";
        d.title = "";
        BugState.save();
        dirty = false;
    }

    /**
     * The GitHub fallback: open a prefilled issue form (clipboard backup
     * included when the URL had to be trimmed, or when opening fails).
     */
    public void sendToGitHub() {
        if (!hasText()) {
            return;
        }
        BugDiagnostics.Report r = buildReport();
        if (r == null) {
            return;
        }
        // A trimmed URL body means the clipboard carries the full text for pasting into the issue.
        if (r.trimmed()) {
            Minecraft.getInstance().keyboardHandler.setClipboard(r.fullBody());
        }
        try {
            ProfetSettings.uriOpener.accept(URI.create(r.githubUrl()));
            // Counts as sent for the next open's reset, but sentDirect stays false, so the send
            // button remains enabled here.
            sentSinceOpen = true;
            statusText = I18n.get(r.trimmed() ? "profet_settings.bug.openedTrimmed"
                    : "profet_settings.bug.opened");
            statusError = false;
        } catch (Throwable ex) {
            ProfetSettings.LOG.warn("Could not open bug report URI", ex);
            Minecraft.getInstance().keyboardHandler.setClipboard(r.fullBody());
            statusText = I18n.get("profet_settings.bug.copied");
            statusError = true;
        }
    }

    /** Empty field list used while the preview is showing. */
    private static final TextBox[] NONE = new TextBox[0];

    /**
     * Only the three body fields, not the summary; layout() and mouseScrolled() iterate it, so
     * while viewing both skip them.
     */
    private TextBox[] fields() {
        return viewing ? NONE : new TextBox[] {whatBox, stepsBox, expectBox};
    }

    private void layout(Gfx g, Ctx c, int vw, int vh) {
        Skin.Size sz = c.sz;
        boolean sm = sz == Skin.Size.SM;
        // Target sizes per Skin.Size: large 560x480, medium 500x344, small 444x262.
        int targetW = sz == Skin.Size.LG ? 560 : sz == Skin.Size.MD ? 500 : 444;
        int targetH = sz == Skin.Size.LG ? 480 : sz == Skin.Size.MD ? 344 : 262;
        // Capped to the viewport minus a gap on each side, then centred. For example, a 480-wide
        // viewport with a gap of 8 at medium gives mw = min(464, 500) = 464 and mx = 8.
        mw = Math.min(vw - 2 * sz.gap, targetW);
        mh = Math.min(vh - 2 * sz.gap, targetH);
        mx = (vw - mw) / 2;
        my = (vh - mh) / 2;
        headH = sm ? 30 : 38;
        footH = sm ? 34 : 42;
        int pad = 14;

        int closeSz = sz.bh;
        // Close button sits against the right padding, centred vertically in the header.
        closeBtn.bounds(mx + mw - pad - closeSz, my + (headH - closeSz) / 2, closeSz, closeSz);

        int y = my + headH + (sm ? 5 : 10);
        int innerW = mw - 2 * pad;
        int rowH = sm ? 20 : 24;
        // The picker appears only when there is more than one mod. Its width is its preferred
        // width, at least 170 but at most innerW - 60, and it is offset 44 to leave room for the
        // MOD label.
        if (mods.size() > 1) {
            int chW = Math.min(innerW - 60, Math.max(170, modChoice.preferredWidth(g, c)));
            modChoice.bounds(mx + pad + 44, y, chW, rowH);
            modChoice.visible = true;
        } else {
            // Parked off-screen and invisible, so hitOrder(), focusOrder() and mouseDown() all
            // skip it.
            modChoice.bounds(-1000, -1000, 1, 1);
            modChoice.visible = false;
        }
        y += rowH + (sm ? 5 : 9);

        // Labels are read again from I18n on every layout, so a language change shows without
        // reopening.
        titleBox.placeholder = I18n.get("profet_settings.bug.summary.hint");
        whatBox.placeholder = I18n.get("profet_settings.bug.what.hint");
        stepsBox.placeholder = I18n.get("profet_settings.bug.steps.hint");
        expectBox.placeholder = I18n.get("profet_settings.bug.expected.hint");
        modsCheck.label = I18n.get("profet_settings.bug.includeMods");
        logsCheck.label = I18n.get("profet_settings.bug.includeLogs");
        viewLink.label = I18n.get(viewing ? "profet_settings.bug.edit" : "profet_settings.bug.view");
        copyBtn.label = I18n.get("profet_settings.bug.copy");
        cancelBtn.label = I18n.get(sentSinceOpen ? "profet_settings.bug.close" : "profet_settings.ui.cancel");
        // The issue-URL path always reads "send"; the direct path shows in flight, sent, or ready.
        sendBtn.label = I18n.get(!direct()
                ? "profet_settings.bug.send"
                : sending ? "profet_settings.bug.sendingButton"
                : sentDirect ? "profet_settings.bug.sentButton" : "profet_settings.bug.sendDirect");
        sendBtn.enabled = hasText() && !sending && !sentDirect;

        int lblH = sm ? 10 : 12;
        int gap = sm ? 4 : 8;
        int attachBlock = sm ? 28 : 34;
        // The body ends above the footer, the checkbox/link block and a small margin; the text
        // fields share the space down to it.
        int bodyBot = my + mh - footH - attachBlock - (sm ? 3 : 8);
        if (viewing) {
            // The preview swaps whole fields out: park them off-screen.
            park(titleBox, whatBox, stepsBox, expectBox);
            y += lblH;
            reportView.bounds(mx + pad, y, innerW, Math.max(40, bodyBot - y));
        } else {
            park(reportView);
            y += lblH;
            int titleH = sm ? 18 : 22;
            titleBox.bounds(mx + pad, y, innerW, titleH);
            y += titleH + gap;
            // Height left after three labels and two gaps, split three ways, with a minimum of 20
            // (small) or 26. For example, at medium with 200 left: (200 - 36 - 16) / 3 = 49.
            int each = Math.max(sm ? 20 : 26, (bodyBot - y - 3 * lblH - 2 * gap) / 3);
            for (TextBox b : fields()) {
                y += lblH;
                b.bounds(mx + pad, y, innerW, each);
                y += each + gap;
            }
        }

        // Checkboxes sit just below the body; the view link goes one row lower, aligned right.
        int chkY = bodyBot + (sm ? 3 : 8);
        modsCheck.bounds(mx + pad, chkY, modsCheck.fitWidth(g, c), 14);
        logsCheck.bounds(modsCheck.x + modsCheck.w + 14, chkY, logsCheck.fitWidth(g, c), 14);
        int lw = viewLink.fitWidth(g);
        viewLink.bounds(mx + mw - pad - lw, chkY + 16, lw, 11);

        int bh = sm ? 22 : 26;
        int fy = my + mh - footH + (footH - bh) / 2;
        int copyW = copyBtn.fitWidth(g, c);
        copyBtn.bounds(mx + pad, fy, copyW, bh);
        // Minimum widths keep the send and cancel buttons from shrinking as their labels change;
        // cancel is placed 8 to the left of send.
        int sendW = Math.max(sendBtn.fitWidth(g, c), sm ? 92 : 114);
        sendBtn.bounds(mx + mw - pad - sendW, fy, sendW, bh);
        int canW = Math.max(cancelBtn.fitWidth(g, c), sm ? 64 : 78);
        cancelBtn.bounds(sendBtn.x - 8 - canW, fy, canW, bh);
    }

    private static void park(Widget... ws) {
        for (Widget w : ws) {
            // Coordinates of -1000 keep the widget out of every hit test, and drawFocusRing()
            // skips anything with x below -500.
            w.bounds(-1000, -1000, 1, 1);
        }
    }

    public void render(Gfx g, Ctx c, int vw, int vh) {
        if (!open) {
            return;
        }
        // Layout runs before drawing, so widget bounds always match the current viewport and size
        // class.
        layout(g, c, vw, vh);
        // Idle-flush the draft: a crash can never eat more than ~2 s of typing.
        if (dirty && c.now - savedAt > 2000) {
            saveDraft();
        }
        // The opening motion lasts 150; e eases from 0 to 1 and drives fade and scale together.
        float k = Motion.progress(openAt, 150, c.now);
        float e = Motion.SOFT.at(k);
        // The backdrop fades while the window scales in.
        float prevA = g.alpha;
        // Backdrop alpha rises to 0x90; at e = 0.5 it is 0x48.
        g.fill(0, 0, vw, vh, ((int) (0x90 * e)) << 24);
        g.alpha = e;
        // Scales from 0.96 to 1 around the viewport centre; the matching g.pop() comes after the
        // focus ring.
        g.pushScale(vw / 2f, vh / 2f, 0.96f + 0.04f * e, 0.96f + 0.04f * e);
        // Drop shadow offset 6 below the window, drawn before the frame and fill.
        g.rect(mx, my + 6, mw, mh, 0x66000000);
        g.frame(mx, my, mw, mh, Skin.BLACK);
        g.rect(mx, my, mw, mh, Skin.WIN);
        g.rect(mx, my, mw, headH, Skin.HEAD);
        g.rect(mx, my + headH - 2, mw, 1, Skin.HEAD_EDGE);
        g.rect(mx, my + headH - 1, mw, 1, Skin.BLACK);

        int pad = 14;
        g.px(Rows.BUG, BUG_PAL, mx + pad, my + (headH - 14) / 2f, 2);

        // Locale.ROOT keeps language-specific casing rules, such as the Turkish dotted i, from
        // changing the heading.
        String heading = I18n.get("profet_settings.bug.title").toUpperCase(Locale.ROOT);
        float hfs = sm(c) ? c.sz.fs + 4 : c.sz.fs + 6;
        g.textLs(Gfx.Face.TEN, heading, mx + pad + 20,
                my + (headH - hfs * 1.1f) / 2f + 0.22f * hfs, hfs, Skin.TXT, true, 0.03f);

        closeBtn.render(g, c);

        ModDef m = selectedMod();
        int modRowY = my + headH + (sm(c) ? 5 : 10);
        int modRowH = sm(c) ? 20 : 24;
        int fs = c.sz.fs;
        g.text(Gfx.Face.FIVE_B, I18n.get("profet_settings.bug.mod").toUpperCase(Locale.ROOT),
                mx + pad, modRowY + (modRowH - fs * 1.2f) / 2f + 0.316f * fs, fs, Skin.DIM, true);
        if (mods.size() > 1) {
            modChoice.render(g, c);
            if (m != null && !sm(c)) {
                // The repository hint goes right of the picker only on non-small sizes, and only
                // when more than 70 is free.
                String repo = Rows.ellipsize(g, "github.com/" + m.issuesRepo,
                        mx + mw - pad - (modChoice.x + modChoice.w + 10));
                if (mx + mw - pad - (modChoice.x + modChoice.w + 10) > 70) {
                    g.vanilla(repo, modChoice.x + modChoice.w + 10, modRowY + (modRowH - 9) / 2,
                            Skin.NAV_HEAD, false);
                }
            }
        } else if (m != null) {
            // With a single mod there is no picker; its icon, name and optional version are drawn
            // in place.
            int ix = mx + pad + 38;
            int isz = modRowH - 4;
            g.rect(ix - 1, modRowY + 1, isz + 2, isz + 2, Skin.BLACK);
            g.tile(m.iconResource, ix, modRowY + 2, isz);
            String label = m.name + (m.version.isEmpty() ? "" : " · v" + m.version);
            int labelX = ix + isz + 7;
            g.vanilla(label, labelX, modRowY + (modRowH - 9) / 2, Skin.TXT, true);
            if (!sm(c)) {
                int rightAvail = mx + mw - pad - (labelX + g.vanillaWidth(label) + 12);
                if (rightAvail > 70) {
                    String repo = Rows.ellipsize(g, "github.com/" + m.issuesRepo, rightAvail);
                    g.vanilla(repo, mx + mw - pad - g.vanillaWidth(repo), modRowY + (modRowH - 9) / 2,
                            Skin.NAV_HEAD, false);
                }
            }
        }

        // Field labels, then the fields (or the live preview) themselves.
        int lblFs = Math.max(7, fs - 1);
        int lblOff = sm(c) ? 10 : 12;
        if (viewing) {
            BugDiagnostics.Report r = buildReport();
            // The preview puts the title as a '# ' heading above the full body.
            String body = r == null ? "" : "# " + r.title() + "\n\n" + r.fullBody();
            // A cheap length-and-hash key avoids calling setText on every frame while the report
            // is unchanged.
            String key = body.length() + ":" + body.hashCode();
            if (!key.equals(viewKey)) {
                viewKey = key;
                reportView.setText(body);
            }
            label(g, "profet_settings.bug.viewing", reportView, lblOff, lblFs);
            reportView.render(g, c);
        } else {
            label(g, "profet_settings.bug.summary", titleBox, lblOff, lblFs);
            titleBox.render(g, c);
            label(g, "profet_settings.bug.what", whatBox, lblOff, lblFs);
            whatBox.render(g, c);
            label(g, "profet_settings.bug.steps", stepsBox, lblOff, lblFs);
            stepsBox.render(g, c);
            label(g, "profet_settings.bug.expected", expectBox, lblOff, lblFs);
            expectBox.render(g, c);
        }
        modsCheck.render(g, c);
        logsCheck.render(g, c);

        BugDiagnostics.Snapshot snap = snapshot();
        if (snap != null) {
            int sy = modsCheck.y + 17;
            // A status message overrides the attachment summary; its colour is error accent, OK,
            // or the plain description colour when no status is set.
            String info = !statusText.isEmpty() ? statusText
                    : I18n.get("profet_settings.bug.attach",
                            snap.summaryLine(modsCheck.checked, logsCheck.checked));
            int col = !statusText.isEmpty() ? (statusError ? Skin.accent.ah() : Skin.OK) : Skin.DESC;
            // Ellipsized to stop 10 short of the view link so the two never overlap.
            g.vanilla(Rows.ellipsize(g, info, viewLink.x - 10 - (mx + pad)),
                    mx + pad, sy, col, !statusText.isEmpty());
        }
        viewLink.render(g, c);

        g.rect(mx, my + mh - footH, mw, footH, Skin.HEAD);
        g.rect(mx, my + mh - footH, mw, 1, Skin.BLACK);
        g.rect(mx, my + mh - footH + 1, mw, 2, Skin.HEAD_EDGE);
        copyBtn.render(g, c);
        cancelBtn.render(g, c);
        sendBtn.render(g, c);
        // Consent note beside the buttons when there is room.
        if (direct()) {
            // The consent note fits between the copy and cancel buttons, right-aligned against
            // cancel, and is drawn only when more than 60 is free.
            int gapL = copyBtn.x + copyBtn.w + 10;
            int gapR = cancelBtn.x - 10;
            String note = I18n.get("profet_settings.bug.consent");
            if (gapR - gapL > 60) {
                note = Rows.ellipsize(g, note, gapR - gapL);
                g.vanilla(note, gapR - g.vanillaWidth(note),
                        copyBtn.y + (copyBtn.h - Skin.LIP - 8) / 2, Skin.NAV_HEAD, false);
            }
        }
        // Drawn inside the scale transform so the ring lines up with the scaled widgets.
        drawFocusRing(g, c);
        g.pop();
        // Restores the caller's alpha, which was replaced by the opening fade.
        g.alpha = prevA;
    }

    private static boolean sm(Ctx c) {
        return c.sz == Skin.Size.SM;
    }

    private static void label(Gfx g, String key, Widget w, int off, int fs) {
        g.text(Gfx.Face.FIVE_B, I18n.get(key).toUpperCase(Locale.ROOT), w.x, w.y - off, fs,
                Skin.NAV_NAME, true);
    }

    /** Draws the keyboard-focus ring around the focused control, if it belongs here. */
    private void drawFocusRing(Gfx g, Ctx c) {
        Widget f = c.focus;
        // Only during keyboard navigation, only for this modal's reachable controls, and never for
        // parked ones.
        if (!c.keyNav || f == null || !focusOrder().contains(f) || f.x < -500) {
            return;
        }
        // A white frame 2 thick, set 3 outside the widget's bounds, drawn as four fills.
        int x0 = f.x - 3;
        int y0 = f.y - 3;
        int x1 = f.x + f.w + 3;
        int y1 = f.y + f.h + 3;
        g.fill(x0, y0, x1, y0 + 2, Skin.WHITE);
        g.fill(x0, y1 - 2, x1, y1, Skin.WHITE);
        g.fill(x0, y0 + 2, x0 + 2, y1 - 2, Skin.WHITE);
        g.fill(x1 - 2, y0 + 2, x1, y1 - 2, Skin.WHITE);
    }

    // === keyboard order & input ====================================================

    /** Every control Tab can reach, in tab order (hidden ones are parked). */
    public List<Widget> focusOrder() {
        // Same controls as hitOrder() except that closeBtn comes last for Tab but first for
        // clicks.
        List<Widget> out = new ArrayList<>();
        if (modChoice.visible) {
            out.add(modChoice);
        }
        if (viewing) {
            out.add(reportView);
        } else {
            out.add(titleBox);
            out.add(whatBox);
            out.add(stepsBox);
            out.add(expectBox);
        }
        out.add(modsCheck);
        out.add(logsCheck);
        out.add(viewLink);
        out.add(copyBtn);
        out.add(cancelBtn);
        out.add(sendBtn);
        out.add(closeBtn);
        return out;
    }

    private List<Widget> hitOrder() {
        // closeBtn is tested first, so it wins over anything overlapping it in the header.
        List<Widget> out = new ArrayList<>();
        out.add(closeBtn);
        if (modChoice.visible) {
            out.add(modChoice);
        }
        if (viewing) {
            out.add(reportView);
        } else {
            out.add(titleBox);
            out.add(whatBox);
            out.add(stepsBox);
            out.add(expectBox);
        }
        out.add(modsCheck);
        out.add(logsCheck);
        out.add(viewLink);
        out.add(copyBtn);
        out.add(cancelBtn);
        out.add(sendBtn);
        return out;
    }

    /** Routes a click; the capturing widget keeps the gesture until release. */
    public Widget mouseDown(Ctx c, int px, int py, int button) {
        for (Widget w : hitOrder()) {
            // The first visible widget that accepts the press captures the gesture; later widgets
            // are not asked.
            if (w.visible && w.mouseDown(c, px, py, button)) {
                pressed = w;
                return w;
            }
        }
        pressed = null;
        return null;
    }

    public void mouseDrag(Ctx c, int px, int py) {
        if (pressed != null) {
            pressed.mouseDrag(c, px, py);
        }
    }

    public void mouseUp(Ctx c, int px, int py, int button) {
        if (pressed != null) {
            // The capturing widget gets the release first, then every other widget gets it too, so
            // any of them can drop press state; pressed is cleared last.
            pressed.mouseUp(c, px, py, button);
        }
        for (Widget w : hitOrder()) {
            if (w != pressed) {
                w.mouseUp(c, px, py, button);
            }
        }
        pressed = null;
    }

    public boolean mouseScrolled(Ctx c, int px, int py, double sy) {
        // While viewing, only the preview scrolls; otherwise the first body field that accepts the
        // scroll takes it.
        if (viewing) {
            return reportView.mouseScroll(c, px, py, sy);
        }
        for (TextBox b : fields()) {
            if (b.mouseScroll(c, px, py, sy)) {
                return true;
            }
        }
        return false;
    }

    public boolean keyEvent(Ctx c, KeyIn e) {
        // Escape leaves the preview first; a second Escape closes the modal.
        if (e.key() == InputConstants.KEY_ESCAPE) {
            if (viewing) {
                toggleView();
            } else {
                close();
            }
            return true;
        }

        // Keys go only to a focused control that belongs to this modal's current tab order.
        if (c.focus != null && focusOrder().contains(c.focus)
                && c.focus.keyEvent(c, e)) {
            return true;
        }
        // The report editor is modal: swallow everything it did not take.
        return true;
    }

    public boolean typed(Ctx c, int codepoint) {
        // Unlike keyEvent(), typed text that no control takes is reported back as unhandled.
        if (c.focus != null && focusOrder().contains(c.focus)) {
            return c.focus.typed(c, codepoint);
        }
        return false;
    }

    // === debug hooks ===============================================================

    /** Screen point of the primary action button. */
    int[] debugSendPoint() {
        // Centre of the send button in screen coordinates, as last laid out by render().
        return new int[] {
                sendBtn.x + sendBtn.w / 2,
                sendBtn.y + sendBtn.h / 2
        };
    }

    /** Screen point of the copy button. */
    int[] debugCopyPoint() {
        return new int[] {
                copyBtn.x + copyBtn.w / 2,
                copyBtn.y + copyBtn.h / 2
        };
    }

    /** Screen point inside the summary {@link TextBox}. */
    int[] debugTitlePoint() {
        // 20 in from the left edge and vertically centred, inside the text area.
        return new int[] {
                titleBox.x + 20,
                titleBox.y + titleBox.h / 2
        };
    }

    /** Screen point inside the what-happened {@link TextBox}. */
    int[] debugDescPoint() {
        return new int[] {
                whatBox.x + 20,
                whatBox.y + 10
        };
    }

    /** The "view report" link's screen point. */
    int[] debugViewPoint() {
        return new int[] {
                viewLink.x + viewLink.w / 2,
                viewLink.y + viewLink.h / 2
        };
    }

    /** The delivery status text. */
    String debugStatus() {
        return statusText;
    }

    /** Whether a send is in flight. */
    boolean debugSending() {
        return sending;
    }

    /** The confirmed report number, 0 when none. */
    int debugSentNumber() {
        return sentDirect ? sentNumber : 0;
    }

    /** Whether the primary action is clickable. */
    boolean debugSendEnabled() {
        return sendBtn.enabled;
    }

    /** Whether the preview is showing. */
    boolean debugViewing() {
        return viewing;
    }

    /** The preview text (only meaningful while {@link #debugViewing()}). */
    String debugViewText() {
        return viewing ? reportView.text() : "";
    }

    /** Current field contents {@code {title, what, steps, expected}}. */
    String[] debugFields() {
        return new String[]{ titleBox.text(), whatBox.text(), stepsBox.text(), expectBox.text() };
    }

    /** The focused {@link TextBox} in tab order, otherwise {@code null}. */
    TextBox focusedBox(Widget focus) {
        // Null for non-text widgets and for text boxes that are hidden in the current mode.
        return focus instanceof TextBox t && focusOrder().contains(t) ? t : null;
    }

    /** A tactile checkbox with a label. */
    private static final class CheckBox extends Widget {
        boolean checked;
        String label = "";
        Runnable onChange = () -> {};

        int fitWidth(Gfx g, Ctx c) {
            // 12 for the box, 6 spacing, the label width rounded up, and a little slack.
            return 20 + (int) Math.ceil(g.width(Gfx.Face.FIVE_B, label, c.sz.fs)) + 2;
        }

        @Override
        public boolean focusable() {
            return true;
        }

        @Override
        public void render(Gfx g, Ctx c) {
            int box = 12;
            // 12-square box centred vertically; the label starts 6 to its right.
            int by = y + (h - box) / 2;
            boolean over = hovered(c);
            g.recessed(x, by, box, box, over ? Skin.accent.ah() : Skin.BLACK);
            if (checked) {
                g.rect(x + 1, by + 1, box - 2, box - 2, Skin.accent.af());
                // Check glyph drawn at scale 1 inside the filled box.
                g.px(Rows.CHECK, Map.of('x', Skin.WHITE), x + 2, by + 3, 1);
            }
            int fs = c.sz.fs;
            float lineH = fs * 1.2f;
            g.text(Gfx.Face.FIVE_B, label, x + box + 6, y + (h - lineH) / 2f + 0.316f * fs, fs,
                    over ? Skin.WHITE : Skin.NAV_NAME, true);
        }

        /**
         * Shared by mouse and keyboard, so both paths call Gfx.click() and notify onChange the
         * same way.
         */
        private void toggle() {
            Gfx.click();
            checked = !checked;
            onChange.run();
        }

        @Override
        public boolean mouseDown(Ctx c, int px, int py, int button) {
            // Uses hovered(c) instead of px and py, and accepts only button 0.
            if (button == 0 && hovered(c)) {
                toggle();
                return true;
            }
            return false;
        }

        @Override
        public boolean key(Ctx c, int key, int mods) {
            if (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_SPACE) {
                toggle();
                return true;
            }
            return false;
        }
    }

    /** An underlined text action — the view/edit report toggle. */
    private static final class Link extends Widget {
        String label = "";
        Runnable onClick = () -> {};

        int fitWidth(Gfx g) {
            return g.vanillaWidth(label) + 2;
        }

        @Override
        public boolean focusable() {
            return true;
        }

        @Override
        public void render(Gfx g, Ctx c) {
            boolean over = hovered(c);
            // Hover colour matches the bug icon; otherwise the accent highlight.
            int col = over ? Skin.rgb(0xF0A566) : Skin.accent.ah();
            g.vanilla(label, x + 1, y + 1, col, true);
            // One-pixel underline 10 below the top, as wide as the label.
            g.fill(x + 1, y + 10, x + 1 + g.vanillaWidth(label), y + 11, col);
        }

        @Override
        public boolean mouseDown(Ctx c, int px, int py, int button) {
            if (button == 0 && hovered(c)) {
                Gfx.click();
                onClick.run();
                return true;
            }
            return false;
        }

        @Override
        public boolean key(Ctx c, int key, int mods) {
            // Enter or Space triggers the same action as a click.
            if (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_SPACE) {
                Gfx.click();
                onClick.run();
                return true;
            }
            return false;
        }
    }
}
