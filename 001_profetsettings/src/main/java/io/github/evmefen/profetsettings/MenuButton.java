package io.github.evmefen.profetsettings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

/**
 * Where the 20x20 golem button goes in the pause menu, in GUI pixels. Choice 0
 * joins the menu's row of icon buttons, else sits beside the lowest row of
 * half-width buttons; 1-4 are the corners (top left, top right, bottom left,
 * bottom right); 5 hides it. The choice is kept in the config folder.
 */
public final class MenuButton {
    private MenuButton() {}

    public record Box(int x, int y, int w, int h) {
        boolean overlaps(Box o) { return x < o.x + o.w && o.x < x + w && y < o.y + o.h && o.y < y + h; }
    }

    /** A place for the button; {@code joinsRow}: the icon row at that height moves 12 px left to make room. */
    public record Spot(int x, int y, boolean joinsRow) {}

    private static final int SIZE = 20, GAP = 4, STEP = SIZE + GAP, MARGIN = 4, CHOICES = 6;

    private static Integer choice;

    static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath()
            .resolve("config").resolve("profet_settings").resolve("menu_button.json");
    }

    /** The saved choice, 0 when none was saved or the file holds no valid one. */
    public static synchronized int get() {
        if (choice == null) {
            int c = 0;
            try {
                Path f = file();
                if (Files.isRegularFile(f)) {
                    JsonObject o = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
                    int v = o.get("choice").getAsInt();
                    if (v >= 0 && v < CHOICES) c = v;
                }
            } catch (Exception ex) {
                ProfetSettings.LOG.warn("Could not read the menu button choice: {}", ex.toString());
            }
            choice = c;
        }
        return choice;
    }

    public static synchronized void set(int c) {
        choice = c;
        try {
            Path f = file();
            Files.createDirectories(f.getParent());
            JsonObject o = new JsonObject();
            o.addProperty("choice", c);
            Files.writeString(f, o.toString(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ProfetSettings.LOG.warn("Could not save the menu button choice: {}", ex.toString());
        }
    }

    /** The library's own setting, listed on every mod's page. */
    public static Setting setting() {
        String[] options = new String[CHOICES];
        for (int i = 0; i < CHOICES; i++) options[i] = I18n.get("profet_settings.menu.option." + i);
        Setting s = Setting.choice("profet_settings.menuButton", I18n.get("profet_settings.menu.label"),
                I18n.get("profet_settings.menu.desc"), options, MenuButton::get, MenuButton::set, 0);
        s.library = true;
        return s;
    }

    /** Inside the screen and over no other box. */
    public static boolean free(Box b, int sw, int sh, List<Box> others) {
        if (b.x < 0 || b.y < 0 || b.x + b.w > sw || b.y + b.h > sh) return false;
        for (Box o : others) if (b.overlaps(o)) return false;
        return true;
    }

    /** The spot for {@code choice} among the menu's boxes, or null (hidden, or no room). */
    public static Spot place(int choice, int sw, int sh, List<Box> others, boolean mayJoinRow) {
        if (choice == 0) {
            Spot s = mayJoinRow ? joinIconRow(sw, sh, others) : null;
            if (s == null) s = besideRow(sw, sh, others);
            return s != null ? s : corner(1, sw, sh, others);
        }
        return choice >= 1 && choice <= 4 ? corner(choice, sw, sh, others) : null;
    }

    /** Boxes by height on screen, lowest row first, each row left to right. */
    private static Map<Integer, List<Box>> rows(List<Box> others, boolean icons) {
        Map<Integer, List<Box>> rows = new TreeMap<>(Comparator.reverseOrder());
        for (Box b : others) {
            boolean icon = b.w == SIZE && b.h == SIZE;
            if (icon == icons && b.h == SIZE) rows.computeIfAbsent(b.y, k -> new ArrayList<>()).add(b);
        }
        rows.values().forEach(r -> r.sort(Comparator.comparingInt(Box::x)));
        return rows;
    }

    /** After the lowest row of two or more 20x20 buttons spaced 24 apart, the row shifted 12 left. */
    private static Spot joinIconRow(int sw, int sh, List<Box> others) {
        for (List<Box> row : rows(others, true).values()) {
            if (row.size() < 2) continue;
            boolean spaced = true;
            for (int i = 1; i < row.size(); i++) spaced &= row.get(i).x - row.get(i - 1).x == STEP;
            if (!spaced) continue;
            List<Box> rest = new ArrayList<>(others);
            rest.removeAll(row);
            Box last = row.getLast(), first = row.getFirst();
            Box at = new Box(last.x + STEP - 12, last.y, SIZE, SIZE);
            Box moved = new Box(first.x - 12, first.y, (last.x - first.x) + SIZE, SIZE);
            if (free(at, sw, sh, rest) && free(moved, sw, sh, rest)) return new Spot(at.x, at.y, true);
        }
        return null;
    }

    /** Right of the lowest row of two or more wide buttons, else the nearest free place along that row. */
    private static Spot besideRow(int sw, int sh, List<Box> others) {
        for (List<Box> row : rows(others, false).values()) {
            if (row.size() < 2) continue;
            int y = row.getFirst().y, left = row.getFirst().x, right = 0;
            for (Box b : row) right = Math.max(right, b.x + b.w);
            for (int k = 0; ; k++) {
                int rx = right + GAP + k * STEP, lx = left - GAP - SIZE - k * STEP;
                if (rx + SIZE > sw && lx < 0) return null;
                if (free(new Box(rx, y, SIZE, SIZE), sw, sh, others)) return new Spot(rx, y, false);
                if (free(new Box(lx, y, SIZE, SIZE), sw, sh, others)) return new Spot(lx, y, false);
            }
        }
        return null;
    }

    /** The corner with a 4 px margin; when taken, the next free place along the top or bottom edge, then the side. */
    private static Spot corner(int c, int sw, int sh, List<Box> others) {
        boolean left = c == 1 || c == 3, top = c == 1 || c == 2;
        int x0 = left ? MARGIN : sw - MARGIN - SIZE, y0 = top ? MARGIN : sh - MARGIN - SIZE;
        int dx = left ? STEP : -STEP, dy = top ? STEP : -STEP;
        for (int x = x0; x >= 0 && x + SIZE <= sw; x += dx)
            if (free(new Box(x, y0, SIZE, SIZE), sw, sh, others)) return new Spot(x, y0, false);
        for (int y = y0 + dy; y >= 0 && y + SIZE <= sh; y += dy)
            if (free(new Box(x0, y, SIZE, SIZE), sw, sh, others)) return new Spot(x0, y, false);
        return null;
    }
}
