/*
 * Feeds MenuButton.place hand-built pause-menu boxes on a 480x270 screen and checks where each
 * choice puts the 20x20 button. The free check is also tested on its own for edges that only touch
 * and for the screen bounds.
 */
package io.github.evmefen.profetsettings;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The golem button's placement on vanilla 1.21's game menu at GUI scale 2 (480x270). */
class MenuButtonTest {
    static final int W = 480, H = 270;

    /** Back to Game, four rows of two half-width buttons, Save and Quit. */
    static List<MenuButton.Box> menu() {
        List<MenuButton.Box> b = new ArrayList<>();
        b.add(new MenuButton.Box(138, 66, 204, 20));
        for (int y : new int[] { 90, 114, 138, 162 }) {
            b.add(new MenuButton.Box(138, y, 98, 20));
            b.add(new MenuButton.Box(244, y, 98, 20));
        }
        b.add(new MenuButton.Box(138, 186, 204, 20));
        return b;
    }

    static MenuButton.Spot place(int choice, List<MenuButton.Box> others) {
        return MenuButton.place(choice, W, H, others, true);
    }

    @Test
    void besideTheLowestHalfWidthRowElseAnotherFreeSpotOnIt() {
        // The 186 row holds one box and is skipped. The 162 row spans 138 to 342, so the first try
        // is 342 + 4 = 346, which is free.
        assertEquals(new MenuButton.Spot(346, 162, false), place(0, menu()));
        List<MenuButton.Box> taken = menu();
        taken.add(new MenuButton.Box(346, 162, 20, 20));
        // With 346 taken, the left try at 138 - 4 - 20 = 114 is free, so the button stays on row
        // 162.
        MenuButton.Spot s = place(0, taken);
        assertEquals(162, s.y());
        assertTrue(MenuButton.free(new MenuButton.Box(s.x(), s.y(), 20, 20), W, H, taken), "lands on a button: " + s);
    }

    @Test
    void joinsAnIconRowOnlyWhenAllowed() {
        List<MenuButton.Box> b = menu();
        for (int i = 0; i < 4; i++) b.add(new MenuButton.Box(196 + 24 * i, 214, 20, 20));
        // The icons at 196, 220, 244 and 268 are spaced 24 apart, so the spot is 268 + 24 - 12 =
        // 280. The row shifted to start at 184 still clears Save and Quit above it.
        assertEquals(new MenuButton.Spot(280, 214, true), place(0, b));
        // Moving later (the button was covered) must not shift a row again.
        assertEquals(new MenuButton.Spot(346, 162, false), MenuButton.place(0, W, H, b, false));
    }

    @Test
    void scatteredSmallButtonsAreNoIconRow() {
        List<MenuButton.Box> b = menu();
        for (int y : new int[] { 114, 138, 186 }) b.add(new MenuButton.Box(114, y, 20, 20));
        // Each small box is alone on its row, so none forms an icon row and the half-width rule
        // wins.
        assertEquals(new MenuButton.Spot(346, 162, false), place(0, b));
    }

    @Test
    void cornersStepAlongWhenTakenAndHiddenPlacesNothing() {
        assertEquals(new MenuButton.Spot(4, 4, false), place(1, menu()));
        // The right corners sit at 480 - 4 - 20 = 456 and the bottom ones at 270 - 4 - 20 = 246.
        assertEquals(new MenuButton.Spot(456, 4, false), place(2, menu()));
        assertEquals(new MenuButton.Spot(4, 246, false), place(3, menu()));
        assertEquals(new MenuButton.Spot(456, 246, false), place(4, menu()));
        List<MenuButton.Box> taken = menu();
        taken.add(new MenuButton.Box(4, 4, 20, 20));
        // With the corner taken, the search steps 24 along the top edge to 28.
        assertEquals(new MenuButton.Spot(28, 4, false), place(1, taken));
        assertNull(place(5, menu()));
    }

    @Test
    void freeMeansOnScreenAndOverNothing() {
        List<MenuButton.Box> one = List.of(new MenuButton.Box(100, 100, 20, 20));
        // Overlap uses strict comparisons, so a box starting at 120 beside one ending at 120
        // shares no pixel.
        assertTrue(MenuButton.free(new MenuButton.Box(120, 100, 20, 20), W, H, one), "touching is not covering");
        assertFalse(MenuButton.free(new MenuButton.Box(119, 119, 20, 20), W, H, one));
        // 461 + 20 = 481 passes the 480 width.
        assertFalse(MenuButton.free(new MenuButton.Box(461, 0, 20, 20), W, H, List.of()), "past the right edge");
    }
}
