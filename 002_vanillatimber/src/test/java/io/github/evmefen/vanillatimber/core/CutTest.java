/*
 * Exercises Cut, which packs a box of six bounds from 0 to 16 into one int, low then high per axis
 * in x, y, z order. The tests check packing and unpacking, the emptiness test, the per-step cut
 * depth, how upright trunk cells shrink and stay joined, and boxes that go through one axis.
 */
package io.github.evmefen.vanillatimber.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Chop-cut boxes: packing, the per-step depth, the shrinking trunk and face tests. */
class CutTest {
    @Test
    void everyBoundFrom0To16PacksIntoItsOwnSlot() {
        // Includes both 0 and 16, so each slot must hold seventeen values without spilling into
        // its neighbour.
        int[] b = {16, 0, 3, 16, 9, 1};
        int box = Cut.pack(b[0], b[1], b[2], b[3], b[4], b[5]);
        for (int i = 0; i < 6; i++) assertEquals(b[i], Cut.bound(box, i));
        for (int axis = 0; axis < 3; axis++) assertTrue(Cut.covers(Cut.WHOLE, axis, true) && Cut.covers(Cut.WHOLE, axis, false));
        assertFalse(Cut.empty(Cut.WHOLE));
        // Low and high x are both 4, so the box has no width and counts as empty.
        assertTrue(Cut.empty(Cut.pack(4, 4, 0, 16, 0, 16)));
    }

    @Test
    void stepIsZeroWithoutChopsGrowsWithThemAndStopsAtMaxStep() {
        assertEquals(0, Cut.step(0, 5));
        assertEquals(0, Cut.step(3, 1), "a one-chop tree never cuts");
        assertEquals(2, Cut.step(1, 5));
        assertEquals(Cut.MAX_STEP, Cut.step(4, 5));
        assertEquals(Cut.MAX_STEP, Cut.step(40, 5));
    }

    @Test
    void aTrunkShrinksFromItsOuterFacesOnlyAndItsCellsStayJoined() {
        // A lone cell at step 3 moves in by 3 on each side in x and z (3..13) and keeps full
        // height; at step 8 both sides meet at 8 and it is empty.
        int one = Cut.upright(0, 0, 0, 0, 0, 0, 3);
        assertEquals(Cut.pack(3, 13, 0, 16, 3, 13), one);
        assertTrue(Cut.empty(Cut.upright(0, 0, 0, 0, 0, 0, 8)), "cut through");
        // a 2x2 at x 4..5, z 7..8: the outer faces move in by 2 * step, the inner ones stay touching
        int west = Cut.upright(4, 5, 7, 8, 4, 7, 3), east = Cut.upright(4, 5, 7, 8, 5, 7, 3);
        // Cell x 4, z 7 is outer on its west and north faces, which move in to 6, and inner on
        // east and south, which stay at 16.
        assertEquals(Cut.pack(6, 16, 0, 16, 6, 16), west);
        assertTrue(Cut.meets(west, east, 0));
        // meets depends on order: with the east cell first it is false.
        assertFalse(Cut.meets(east, west, 0));
    }

    @Test
    void acrossGoesThroughOneAxisAndCoversItOnlyWithoutInset() {
        for (int axis = 0; axis < 3; axis++) {
            assertTrue(Cut.covers(Cut.across(axis, 0), axis, true));
            // With an inset of 2, the two other axes shrink to 2..14 while the box still touches
            // both faces of its own axis.
            int inset = Cut.across(axis, 2);
            assertTrue(Cut.touches(inset, axis, true) && Cut.touches(inset, axis, false));
            assertFalse(Cut.covers(inset, axis, false));
            assertEquals(2, Cut.lo(inset, (axis + 1) % 3));
            assertEquals(14, Cut.hi(inset, (axis + 2) % 3));
        }
    }
}
