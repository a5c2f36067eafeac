/*
 * An editable text field widget that holds the text, a caret index (pos) and a selection anchor
 * (sel), and turns mouse and key input into edits that are filtered and capped at maxLen. In
 * multiline mode the text is split at newlines and word-wrapped into visual rows by measuring
 * pixel widths. Rendering, hit-testing, vertical caret movement, wheel scrolling and keeping the
 * caret in view all redo that layout, and each makes the same choice about reserving scrollbar
 * width. render stores the Gfx it draws with in lastGfx, and the input handlers use it to measure
 * text, so they do less or nothing before the first frame.
 */
package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;

/**
 * Editable text box: single-line and multiline, with selection, clipboard, a
 * vanilla-wrapped multiline view, a pixel scrollbar for overflow, a
 * thin focus ring, and a character counter near the cap.
 */
public final class TextBox extends Widget {
    public String placeholder = "";
    /**
     * Enforced by setText and replaceSelection; with 2000 the counter appears at 1600 characters
     * and changes colour at 1900.
     */
    public int maxLen = 2000;
    /**
     * Fixed at construction; decides whether '\n' survives filtering, whether text wraps, and
     * whether Enter inserts a newline or submits.
     */
    public final boolean multiline;
    /**
     * Run after every replaceSelection call, including deletes and inserts cut down to nothing,
     * but not by setText.
     */
    public Runnable onChange = () -> {};
    public Runnable onSubmit = () -> {};
    /**
     * Blocks edits and hides the caret and counter; selecting and copying still work.
     */
    public boolean readOnly;
    public boolean showCount = true;

    /**
     * Where this frame drew the text caret, or {@code -1} when none was drawn.
     */
    public int caretX = -1;
    /** The caret line's y this frame, paired with {@link #caretX}. */
    public int caretY;

    private String text = "";
    /**
     * pos is the caret and sel the anchor, both char indices into text; the selection is min..max,
     * and equal values mean none.
     */
    private int pos, sel;
    /**
     * Pixel offsets: scrollX is used only in single-line mode, scrollY only in multiline mode.
     */
    private float scrollX, scrollY;
    private boolean dragging;
    /**
     * The caret shows during the first 500 ms of each 1000 ms cycle counted from this time, so
     * resetting it makes the caret visible at once.
     */
    private double blinkAt = Motion.now();
    /**
     * Starts far in the past so the first click can never count as a double-click.
     */
    private double lastClickAt = -10000;
    private int lastClickPos = -1;
    /**
     * Needed for width measurement outside render; null until the first frame.
     */
    private Gfx lastGfx;
    private final PixelScrollbar bar = new PixelScrollbar();

    public TextBox(boolean multiline) {
        this.multiline = multiline;
        // Scrollbar drags write scrollY directly; render clamps it to the valid range.
        this.bar.onScroll = s -> scrollY = s;
    }

    public String text() {
        return text;
    }

    public void setText(String s) {
        // Normalizes, filters and truncates, then puts the caret at the end with no selection and
        // resets both scroll offsets.
        String clean = sanitize(s == null ? "" : s);
        if (clean.length() > maxLen) clean = clean.substring(0, maxLen);
        text = clean;
        pos = sel = text.length();
        scrollY = 0;
        scrollX = 0;
        blinkAt = Motion.now();
    }

    @Override public boolean focusable() { return true; }

    /**
     * Rejects control characters below 32, DEL and the section sign; newline is allowed separately
     * by filter.
     */
    private static boolean allowed(int cp) { return cp != '§' && cp >= 32 && cp != 127; }

    /**
     * Walks code points so surrogate pairs are kept or dropped together.
     */
    private String filter(String s) {
        StringBuilder sb = new StringBuilder();
        s.codePoints().forEach(cp -> {
            if (allowed(cp) || (multiline && cp == '\n')) sb.appendCodePoint(cp);
        });
        return sb.toString();
    }

    private String sanitize(String s) {
        // CRLF and lone CR become LF first, so "a\r\nb" gives "a\nb" in multiline mode and "ab" in
        // single-line mode.
        return filter(s.replace("\r\n", "\n").replace('\r', '\n'));
    }

    private int padX() { return 7; }

    /**
     * Single-line vertically centres a 9 px text row, e.g. h=20 gives (20-9)/2=5; never less than
     * 2.
     */
    private int padY() { return multiline ? 6 : Math.max(2, (h - 9) / 2); }

    private int lineH() { return 11; }

    /**
     * Width left for text after padding on both sides and 11 px for the scrollbar when shown,
     * never below 24.
     */
    private int innerW(boolean withBar) { return Math.max(24, w - 2 * padX() - (withBar ? 11 : 0)); }

    /**
     * Half-open [start,end) range of text drawn as one visual row; it never contains a '\n'.
     */
    private record VLine(int start, int end) {}

    /**
     * For "a\n" this yields rows [0,1) and [2,2); the i <= n bound adds the empty trailing row so
     * a caret after a final newline has a row to sit on.
     */
    private List<VLine> layoutLines(Gfx g, int wrapW) {
        List<VLine> out = new ArrayList<>();
        if (!multiline) {
            out.add(new VLine(0, text.length()));
            return out;
        }
        int n = text.length();
        int i = 0;
        while (i <= n) {
            int nl = text.indexOf('\n', i);
            int pEnd = nl < 0 ? n : nl;
            if (i == pEnd) out.add(new VLine(i, i));
            else {
                int ls = i;
                while (ls < pEnd) {
                    int le = fitLine(g, ls, pEnd, wrapW);
                    out.add(new VLine(ls, le));
                    ls = le;
                }
            }
            if (nl < 0) break;
            i = nl + 1;
        }
        if (out.isEmpty()) out.add(new VLine(0, 0));
        return out;
    }

    /**
     * Returns the end of the row starting at start: the whole paragraph if it fits, else a break
     * just after the last space that fits, else the last fitting char, and always at least one
     * char so layout always advances.
     */
    private int fitLine(Gfx g, int start, int pEnd, int wrapW) {
        if (g.vanillaWidth(text.substring(start, pEnd)) <= wrapW) return pEnd;
        int lastSpace = -1;
        int lastFit = start + 1;
        int idx = start + 1;
        while (idx <= pEnd && g.vanillaWidth(text.substring(start, idx)) <= wrapW) {
            lastFit = idx;
            // Storing idx+1 leaves the space at the end of this row, so the next row starts at the
            // following word.
            if (idx < pEnd && text.charAt(idx) == ' ') lastSpace = idx + 1;
            idx++;
        }
        if (lastSpace > start) return lastSpace;
        return Math.max(start + 1, lastFit);
    }

    @Override
    public void render(Gfx g, Ctx c) {
        lastGfx = g;
        boolean focused = c.has(this);
        int outline = focused ? Skin.accent.ah() : Skin.BLACK;
        g.recessed(x, y, w, h, outline);

        int px = padX();
        int py = padY();
        int lh = lineH();
        // Rows take 11 px plus 6 px padding top and bottom; with h=60, 4 rows need 56 px and get
        // no bar, 5 rows need 67 px, so layout is redone at the narrower width.
        List<VLine> lines = layoutLines(g, innerW(false));
        float contentH = multiline ? lines.size() * lh + 2 * py : h;
        boolean showBar = multiline && contentH > h;
        if (showBar) lines = layoutLines(g, innerW(true));
        contentH = multiline ? lines.size() * lh + 2 * py : h;
        int viewW = innerW(showBar);

        float maxScrollY = Math.max(0, contentH - h);
        // Content can shrink after deletes or the bar's own scrolling, so scrollY is clamped every
        // frame.
        scrollY = Math.max(0, Math.min(scrollY, maxScrollY));

        if (!multiline) {
            int cx = g.vanillaWidth(text.substring(0, pos));
            // Keeps the caret within the visible width; viewW=100 with the caret at 150 px and
            // scrollX 0 gives scrollX=52.
            if (cx - scrollX > viewW - 2) scrollX = cx - (viewW - 2);
            if (cx - scrollX < 0) scrollX = cx;
            scrollX = Math.max(0, scrollX);
        }

        // Clip leaves out the 1 px border and the scrollbar column.
        int clipW = w - 2 - (showBar ? 11 : 0);
        g.clip(x + 1, y + 1, Math.max(1, clipW), Math.max(1, h - 2));

        if (text.isEmpty() && !placeholder.isEmpty()) {
            g.vanilla(Rows.ellipsize(g, placeholder, viewW), x + px, y + py, Skin.PLACEHOLDER, false);
        }

        int s0 = Math.min(pos, sel);
        int s1 = Math.max(pos, sel);
        boolean hasSel = s0 != s1;
        // Reset each frame so -1 means the box is unfocused or no row held the caret.
        caretX = -1;
        int selColor = Skin.argb(0x66, Skin.accent.af());

        for (int li = 0; li < lines.size(); li++) {
            VLine ln = lines.get(li);
            int ly = Math.round(y + py + li * lh - scrollY);
            if (ly + lh < y || ly > y + h) continue;
            int tx = Math.round(x + px - (multiline ? 0 : scrollX));

            // Draws the part of the selection on this row; the 3 px extension marks a selection
            // that continues past the row end.
            if (hasSel && s1 >= ln.start() && s0 <= ln.end()) {
                int a = Math.max(s0, ln.start());
                int b = Math.min(s1, ln.end());
                int sx0 = tx + g.vanillaWidth(text.substring(ln.start(), a));
                int sx1 = tx + g.vanillaWidth(text.substring(ln.start(), b));
                if (b == ln.end() && s1 > ln.end()) sx1 += 3;
                if (sx1 > sx0) g.fill(sx0, ly - 1, sx1, ly + 10, selColor);
            }
            String sub = text.substring(ln.start(), ln.end());
            if (!sub.isEmpty()) g.vanilla(sub, tx, ly, Skin.TXT, false);

            // Position is recorded even when readOnly or in the blink's off phase; only the
            // drawing depends on those.
            if (focused && cursorOnLine(lines, li)) {
                int cx = tx + g.vanillaWidth(text.substring(ln.start(), Math.max(ln.start(), Math.min(pos, ln.end()))));
                caretX = cx;
                caretY = ly;
                if (!readOnly && (c.now - blinkAt) % 1000 < 500) {
                    g.fill(cx, ly - 1, cx + 1, ly + 10, Skin.WHITE);
                }
            }
        }
        g.unclip();

        // Shown just above the box and right-aligned, from 80% of maxLen; at 95% it switches from
        // the description colour.
        if (showCount && !readOnly && maxLen > 0 && text.length() >= maxLen * 0.8f) {
            String n = text.length() + "/" + maxLen;
            int nw = g.vanillaWidth(n);
            int nx = x + w - nw;
            int ny = y - 11;
            g.vanilla(n, nx, ny, text.length() >= maxLen * 0.95f ? Skin.rgb(0xF0A566) : Skin.DESC, false);
        }

        // The scrollbar's state is pushed from this box every frame and drawn in the right 11 px
        // column.
        if (showBar) {
            bar.bounds(x + w - 11, y + 1, 10, h - 2);
            bar.contentH = contentH;
            bar.viewH = h;
            bar.scroll = scrollY;
            bar.render(g, c);
        }
    }

    /**
     * A caret on a wrap boundary belongs to the next row: with rows [0,5) and [5,9), pos 5 is on
     * row 1; after a newline the next row starts one later, so the caret stays on the first row.
     */
    private boolean cursorOnLine(List<VLine> lines, int li) {
        VLine ln = lines.get(li);
        if (pos < ln.start() || pos > ln.end()) return false;
        if (pos == ln.end() && li + 1 < lines.size() && lines.get(li + 1).start() == pos) return false;
        return true;
    }

    /**
     * Repeats render's layout choice, picks a row from y, then finds the char boundary nearest x;
     * ties go to the later index.
     */
    private int indexAt(int mx, int my) {
        if (lastGfx == null) return text.length();
        int px = padX();
        int py = padY();
        int lh = lineH();
        boolean showBar = multiline && layoutLines(lastGfx, innerW(false)).size() * lh + 2 * py > h;
        List<VLine> lines = layoutLines(lastGfx, innerW(showBar));
        // Clamped so clicks above or below the text map to the first or last row.
        int li = multiline
                ? Math.max(0, Math.min(lines.size() - 1, (int) Math.floor((my - (y + py) + scrollY) / lh)))
                : 0;
        VLine ln = lines.get(li);
        int relX = Math.max(0, (mx - (x + px)) + (multiline ? 0 : Math.round(scrollX)));
        int best = ln.start();
        int bestDist = relX;
        for (int i = ln.start() + 1; i <= ln.end(); i++) {
            int w0 = lastGfx.vanillaWidth(text.substring(ln.start(), i));
            int d = Math.abs(w0 - relX);
            if (d <= bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * Scrolls so the caret row fits the height inside padding; h=60, py=6 gives 48 px, and a caret
     * on row 5 (55..66 px) with scrollY 0 sets scrollY to 18.
     */
    private void ensureVisible() {
        if (!multiline || lastGfx == null) return;
        int py = padY();
        int lh = lineH();
        boolean showBar = layoutLines(lastGfx, innerW(false)).size() * lh + 2 * py > h;
        List<VLine> lines = layoutLines(lastGfx, innerW(showBar));
        float contentH = lines.size() * lh + 2 * py;
        float maxScrollY = Math.max(0, contentH - h);
        for (int li = 0; li < lines.size(); li++) {
            if (!cursorOnLine(lines, li)) continue;
            float top = li * lh;
            float bot = top + lh;
            if (top < scrollY) scrollY = top;
            if (bot > scrollY + h - 2 * py) scrollY = bot - (h - 2 * py);
            break;
        }
        scrollY = Math.max(0, Math.min(scrollY, maxScrollY));
    }

    /**
     * Room counts the replaced chars as freed: maxLen 10, 8 chars, 2 selected gives room 4;
     * sanitize also drops newlines pasted into a single-line box.
     */
    private void replaceSelection(String ins) {
        if (readOnly) return;
        int s0 = Math.min(pos, sel);
        int s1 = Math.max(pos, sel);
        String clean = sanitize(ins);
        int room = maxLen - (text.length() - (s1 - s0));
        if (room < 0) room = 0;
        if (clean.length() > room) clean = clean.substring(0, room);
        text = text.substring(0, s0) + clean + text.substring(s1);
        pos = sel = s0 + clean.length();
        blinkAt = Motion.now();
        ensureVisible();
        onChange.run();
    }

    /**
     * Keeps the caret's x on the adjacent row by nearest-boundary search; moving past the first or
     * last row jumps to the text start or end.
     */
    private void moveVertical(int dir, boolean shift) {
        if (!multiline || lastGfx == null) return;
        int py = padY();
        int lh = lineH();
        boolean showBar = layoutLines(lastGfx, innerW(false)).size() * lh + 2 * py > h;
        List<VLine> lines = layoutLines(lastGfx, innerW(showBar));
        int curLine = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (cursorOnLine(lines, i)) { curLine = i; break; }
        }
        int targetLine = Math.max(0, Math.min(lines.size() - 1, curLine + dir));
        if (targetLine == curLine) {
            pos = dir < 0 ? 0 : text.length();
        } else {
            int curX = lastGfx.vanillaWidth(text.substring(lines.get(curLine).start(), pos));
            VLine dst = lines.get(targetLine);
            int best = dst.start();
            int bestDist = curX;
            for (int i = dst.start() + 1; i <= dst.end(); i++) {
                int d = Math.abs(lastGfx.vanillaWidth(text.substring(dst.start(), i)) - curX);
                if (d <= bestDist) {
                    bestDist = d;
                    best = i;
                }
            }
            pos = best;
        }
        // With shift the anchor stays put, so the selection grows.
        if (!shift) sel = pos;
        blinkAt = Motion.now();
        ensureVisible();
    }

    @Override
    public boolean mouseDown(Ctx c, int mx, int my, int button) {
        if (button != 0 || !hovered(c)) return false;
        // The scrollbar gets the click first, and a click it takes never moves the caret.
        if (multiline && bar.mouseDown(c, mx, my, button)) {
            dragging = false;
            return true;
        }
        int idx = indexAt(mx, my);
        // A second click within 350 ms and one char of the last selects the surrounding
        // non-whitespace run; in "foo bar" idx 5 selects "bar".
        if (c.now - lastClickAt < 350 && Math.abs(idx - lastClickPos) <= 1) {
            int a = idx;
            int b = idx;
            while (a > 0 && !Character.isWhitespace(text.charAt(a - 1))) a--;
            while (b < text.length() && !Character.isWhitespace(text.charAt(b))) b++;
            sel = a;
            pos = b;
            dragging = false;
        } else {
            sel = pos = idx;
            dragging = true;
        }
        // Recorded in both branches, so a quick third click selects the word again.
        lastClickAt = c.now;
        lastClickPos = idx;
        blinkAt = c.now;
        return true;
    }

    @Override
    public void mouseDrag(Ctx c, int mx, int my) {
        bar.mouseDrag(c, mx, my);
        if (dragging) {
            pos = indexAt(mx, my);
            blinkAt = c.now;
            ensureVisible();
        }
    }

    @Override
    public void mouseUp(Ctx c, int mx, int my, int button) {
        bar.mouseUp(c, mx, my, button);
        dragging = false;
    }

    @Override
    public boolean mouseScroll(Ctx c, int mx, int my, double sy) {
        // Scrolls 22 px per wheel step only when the bar would show; positive sy moves toward the
        // top.
        if (!multiline || !contains(mx, my) || lastGfx == null) return false;
        int lh = lineH();
        int py = padY();
        boolean showBar = layoutLines(lastGfx, innerW(false)).size() * lh + 2 * py > h;
        if (!showBar) return false;
        float contentH = layoutLines(lastGfx, innerW(true)).size() * lh + 2 * py;
        scrollY = Math.max(0, Math.min(Math.max(0, contentH - h), scrollY - (float) sy * 22f));
        return true;
    }

    @Override
    public boolean keyEvent(Ctx c, KeyIn e) {
        if (e.isSelectAll()) { sel = 0; pos = text.length(); blinkAt = c.now; return true; }
        if (e.isCopy()) { copySelection(); return true; }
        // When readOnly only the copy happens, as replaceSelection returns early.
        if (e.isCut()) { copySelection(); replaceSelection(""); return true; }
        if (e.isPaste()) {
            String clip = Minecraft.getInstance().keyboardHandler.getClipboard();
            if (clip != null && !clip.isEmpty()) replaceSelection(clip);
            return true;
        }
        int key = e.key();
        boolean shift = e.hasShiftDown();
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            // With no selection, the anchor is moved one char back so the delete goes through
            // replaceSelection and fires onChange.
            if (pos != sel) replaceSelection("");
            else if (pos > 0) { sel = pos - 1; replaceSelection(""); }
            return true;
        }
        if (key == GLFW.GLFW_KEY_DELETE) {
            if (pos != sel) replaceSelection("");
            else if (pos < text.length()) { sel = pos + 1; replaceSelection(""); }
            return true;
        }
        if (key == GLFW.GLFW_KEY_LEFT) {
            // Without shift an existing selection collapses to its left edge instead of moving the
            // caret.
            if (!shift && pos != sel) pos = Math.min(pos, sel);
            else if (pos > 0) pos--;
            if (!shift) sel = pos;
            blinkAt = c.now;
            ensureVisible();
            return true;
        }
        if (key == GLFW.GLFW_KEY_RIGHT) {
            if (!shift && pos != sel) pos = Math.max(pos, sel);
            else if (pos < text.length()) pos++;
            if (!shift) sel = pos;
            blinkAt = c.now;
            ensureVisible();
            return true;
        }
        if (key == GLFW.GLFW_KEY_UP && multiline) { moveVertical(-1, shift); return true; }
        if (key == GLFW.GLFW_KEY_DOWN && multiline) { moveVertical(1, shift); return true; }
        // Goes to the start of the logical line after the previous '\n', not of the wrapped row;
        // at pos 0 lastIndexOf returns -1 and the caret goes to 0.
        if (key == GLFW.GLFW_KEY_HOME) {
            int nl = text.lastIndexOf('\n', pos - 1);
            pos = multiline && nl >= 0 ? nl + 1 : 0;
            if (!shift) sel = pos;
            blinkAt = c.now;
            ensureVisible();
            return true;
        }
        // Stops before the next '\n', or at the text end in single-line mode or on the last line.
        if (key == GLFW.GLFW_KEY_END) {
            int nl = text.indexOf('\n', pos);
            pos = multiline && nl >= 0 ? nl : text.length();
            if (!shift) sel = pos;
            blinkAt = c.now;
            ensureVisible();
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER) {
            if (multiline) replaceSelection("\n");
            else onSubmit.run();
            return true;
        }
        return false;
    }

    @Override
    public boolean typed(Ctx c, int codepoint) {
        // Newline never arrives here because it is below 32, so it comes only through Enter or
        // paste.
        if (!allowed(codepoint)) return false;
        replaceSelection(Character.toString(codepoint));
        return true;
    }

    /**
     * Does nothing when the selection is empty, leaving the clipboard unchanged.
     */
    private void copySelection() {
        int s0 = Math.min(pos, sel);
        int s1 = Math.max(pos, sel);
        if (s1 > s0) Minecraft.getInstance().keyboardHandler.setClipboard(text.substring(s0, s1));
    }
}
