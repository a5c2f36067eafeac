/*
 * Checks Layout's fixed-point geometry: sin and cos scaled by 10000 for 32 yaw bins per turn,
 * half-angle values for a yaw quaternion, yaw snapping in hundredths of a degree, the hinge point
 * on the front edge of a footprint, the turn of world offsets into the fallen frame, and ring
 * numbering along it.
 */
package io.github.evmefen.vanillatimber.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Fixed-point layout: the trig tables, yaw bins, the hinge and the fallen-frame coordinates. */
class LayoutTest {
    @Test
    void tablesHoldTheBinAngleAndItsHalfForTheYawQuaternion() {
        // The range runs from a half turn below zero to two turns up, so tables must wrap both
        // ways.
        for (int i = -32; i < 64; i++) {
            // The half angle uses floorMod over 32 bins, so bin -8 is compared with 24 * pi / 32.
            double a = i * Math.PI / 16, half = Math.floorMod(i, 32) * Math.PI / 32;
            assertEquals(Math.round(10000 * Math.sin(a)), Layout.sin(i), "sin " + i);
            assertEquals(Math.round(10000 * Math.cos(a)), Layout.cos(i), "cos " + i);
            assertEquals(Math.sin(half), Layout.qs(i), 1e-6, "qs " + i);
            assertEquals(Math.cos(half), Layout.qc(i), 1e-6, "qc " + i);
        }
    }

    @Test
    void yawSnapsToTheNearestBinAndWraps() {
        // A bin is 11.25 degrees, so 5.6 rounds down to bin 0 and 5.7 up to 1125.
        assertEquals(0, Layout.snapYaw(5.6f));
        assertEquals(1125, Layout.snapYaw(5.7f));
        assertEquals(9000, Layout.snapYaw(90f));
        assertEquals(27000, Layout.snapYaw(-90f));
        // Negative yaw wraps: -5.7 gives 36000 - 1125 = 34875, and 359 and 720 both snap to 0.
        assertEquals(34875, Layout.snapYaw(-5.7f));
        assertEquals(0, Layout.snapYaw(359f));
        assertEquals(0, Layout.snapYaw(720f));
    }

    @Test
    void theHingeIsOnTheFrontEdgeInTheFacingDirection() {
        int[][] facing = {{0, 1}, {-1, 0}, {0, -1}, {1, 0}}; // yaw 0, 90, 180, 270 (south, west, north, east)
        for (int q = 0; q < 4; q++) {
            // The pivot is the centre moved by the half-width in the facing direction; at bin 8
            // (yaw 90) x goes from 3000 to 2000.
            assertEquals(3000 + 1000 * facing[q][0], Layout.pivotX(3000, 1000, q * 8));
            assertEquals(-7000 + 1000 * facing[q][1], Layout.pivotZ(-7000, 1000, q * 8));
        }
    }

    @Test
    void fallenFrameTurnsWithTheBin() {
        // ahead of the hinge is +tz, whatever the heading
        assertEquals(0, Layout.tx(0, 2000, 0));
        assertEquals(2000, Layout.tz(0, 2000, 0));
        // At bin 8, a point 2000 toward -x lies 2000 ahead of the hinge.
        assertEquals(2000, Layout.tz(-2000, 0, 8));
        // a quarter turn of the world and of the bin leaves the fallen frame as it was
        int wx = 1234, wz = -567;
        for (int bin = 0; bin < 32; bin++) {
            // Turning the world point a quarter, (wx, wz) to (-wz, wx), while adding 8 bins leaves
            // tx and tz unchanged.
            assertEquals(Layout.tx(wx, wz, bin), Layout.tx(-wz, wx, bin + 8), "bin " + bin);
            assertEquals(Layout.tz(wx, wz, bin), Layout.tz(-wz, wx, bin + 8), "bin " + bin);
        }
    }

    @Test
    void ringKIsCentredOnKThousand() {
        // Rounds to the nearest thousand with halves going up: -500 and 499 give 0, 500 gives 1,
        // -501 gives -1.
        assertEquals(0, Layout.ring(-500));
        assertEquals(0, Layout.ring(499));
        assertEquals(1, Layout.ring(500));
        assertEquals(-1, Layout.ring(-501));
    }
}
