/*
 * Checks FallSpec's sizing rules and the Timeline built from a spec, one flag per ring, an
 * optional landed map and a poof flag. A Timeline holds its events in order, per-tick arrays such
 * as pitch p (hundredths of a degree) and drop dy, pop ticks per ring and the end, leaves-gone and
 * settled ticks. sample fills a reused Sample for a moment in time, pop writes a ring's offsets
 * into a caller's float[2] or returns null, and landTick, landTau and lie report landing.
 */
package io.github.evmefen.vanillatimber.core;

import static io.github.evmefen.vanillatimber.core.Timeline.Kind.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The fall plan: FallSpec's sizing and the Timeline's phases, events, rings and landing. */
class FallTest {
    /**
     * One spec shared by the fall tests: km() is 4, so rings 0 to 4 each get a RING event.
     */
    static final FallSpec OAK = FallSpec.sized(6, 90, 0, false, 0, 4, 2);
    /**
     * Six ring flags with only the middle four set.
     */
    static final boolean[] RINGS = {false, true, true, true, true, false};

    static List<Timeline.Kind> kinds(Timeline t) {
        return t.events.stream().map(Timeline.Event::kind).toList();
    }

    static int first(Timeline t, Timeline.Kind k) {
        // The tick of the first event of that kind; throws if the kind never occurs.
        return t.events.stream().filter(e -> e.kind() == k).findFirst().orElseThrow().tick();
    }

    @Test
    void durationGrowsWithHeightWithinItsBoundsAndDeriveStaysAt22() {
        assertEquals(Curve.MIN_DUR, FallSpec.duration(1));
        // Height 6 gives 11 ticks; GIANT and GIANT+1 both give 22, four times GIANT gives 44, and
        // a huge height is held at MAX_DUR. derive stays at 22 even at four times GIANT.
        assertEquals(11, FallSpec.duration(6));
        assertEquals(22, FallSpec.duration(FallSpec.GIANT));
        assertEquals(22, FallSpec.duration(FallSpec.GIANT + 1), "no jump past GIANT");
        assertEquals(44, FallSpec.duration(4 * FallSpec.GIANT));
        assertEquals(Curve.MAX_DUR, FallSpec.duration(100_000));
        assertEquals(22, FallSpec.derive(4 * FallSpec.GIANT, 90, 0, false, 0, 1, 0).dur());
    }

    @Test
    void specKeepsTheHitAngleAboveSixAndTheDropFromTheGapAndHang() {
        FallSpec s = FallSpec.sized(3, 2, 20, true, 0, 1, 0);
        // An angle of 2 is raised to 6; fd is the gap of 20 plus 1 for the hanging flag; the
        // plunge time stops at 8.
        assertEquals(6.0, s.hit());
        assertEquals(21.0, s.fd());
        assertEquals(8, s.ft(), "plunge time capped at 8");
    }

    @Test
    void aFallLeansBackFallsToTheHitAngleBouncesThenPopsEachRingInOrder() {
        Timeline t = new Timeline(OAK, RINGS);
        // Five RING events, one for each ring 0 to 4 in order, with FINISH last.
        assertEquals(List.of(CHOP, CREAK, CRACK, WHOOSH, IMPACT, LEAVES_GONE, THUD, THUD, RING, RING, RING, RING, RING, FINISH), kinds(t));
        // In hundredths of a degree: -1000 is the 10 degree lean back, 9000 is flat on the ground
        // and also the pose at the end.
        assertEquals(-1000, Arrays.stream(t.p).min().orElseThrow(), "leans back 10 degrees");
        assertEquals(9000, Arrays.stream(t.p).max().orElseThrow(), "never past the ground");
        assertEquals(9000, t.p[t.end]);
        List<Timeline.Event> rings = t.events.stream().filter(e -> e.kind() == RING).toList();
        for (int k = 0; k <= OAK.km(); k++) {
            assertEquals(k, rings.get(k).ring());
            // Each ring's sound comes strictly after its pop, and the pops themselves go in ring
            // order.
            assertTrue(rings.get(k).tick() > t.popTick[k], "each ring's sound follows its pop");
            if (k > 0) assertTrue(t.popTick[k] > t.popTick[k - 1]);
        }
        assertTrue(t.end >= t.popTick[4] + Timeline.POP_LIFE, "the last log ring finishes popping");
        assertEquals(first(t, FINISH), t.end);
        assertEquals(first(t, LEAVES_GONE), t.leavesGone);
        var s = new Timeline.Sample();
        // Leaves still show two ticks before leavesGone and are gone at it; the tree is alive half
        // a tick before the end and not at it.
        assertTrue(t.sample(t.leavesGone - 2, s).leaves);
        assertFalse(t.sample(t.leavesGone, s).leaves);
        assertTrue(t.sample(t.end - 0.5, s).alive);
        assertFalse(t.sample(t.end, s).alive);
        assertEquals(90.0, t.sample(t.end + 5, s).pitch, "sampling past the end holds the last pose");
        // No ring is landed, so landTick is -1 and lie stays 0.
        assertEquals(-1, t.landTick());
        assertEquals(0, t.lie(t.end));
        assertNotNull(t.pop(2, t.popTick[2] + 1, new float[2]));
        // A pop returns offsets while live and zeros once POP_LIFE ticks have passed.
        assertArrayEquals(new float[] {0, 0}, t.pop(2, t.popTick[2] + Timeline.POP_LIFE, new float[2]));
    }

    @Test
    void landedRingsStayAndNeverPopAndTheTreeKeepsItsSecondScale() {
        // Rings 2 and 3 are landed: they never pop, ring 1 still does, and every lx and lz stays
        // 1000.
        boolean[] landed = {false, false, true, true, false, false};
        Timeline t = new Timeline(OAK, RINGS, landed);
        assertNull(t.pop(2, t.popTick[2] + 2, new float[2]));
        assertNotNull(t.pop(1, t.popTick[1] + 2, new float[2]));
        assertTrue(Arrays.stream(t.lx).allMatch(v -> v == 1000) && Arrays.stream(t.lz).allMatch(v -> v == 1000));
        // landTick is two ticks after settled, both landed rings share one landTau, and lie goes
        // from 0 four ticks before settled to 1 at settled.
        assertEquals(t.settled + 2, t.landTick());
        assertEquals(t.landTau(2), t.landTau(3));
        assertEquals(0, t.lie(t.settled - 4));
        assertEquals(1, t.lie(t.settled));
        // A landed map of length 1 against six rings makes no ring land.
        assertFalse(new Timeline(OAK, RINGS, new boolean[] {true}).lands(0), "a landed map of another length: none land");
    }

    @Test
    void aPoofFallsThenVanishesWithoutRipplingOrLanding() {
        // With poof set and every ring landed, the events skip LEAVES_GONE and RING and end in
        // INHALE, POOF, FINISH; leavesGone stays -1 and no ring lands or pops.
        Timeline t = new Timeline(OAK, RINGS, new boolean[] {true, true, true, true, true, true}, true);
        assertEquals(List.of(CHOP, CREAK, CRACK, WHOOSH, IMPACT, THUD, INHALE, POOF, FINISH), kinds(t));
        assertEquals(-1, t.leavesGone);
        assertEquals(-1, t.landTick());
        for (int k = 0; k < RINGS.length; k++) {
            assertFalse(t.lands(k));
            assertNull(t.pop(k, t.end, new float[2]));
        }
    }

    @Test
    void aTreeCutAboveTheGroundPlungesLandsLeansThenDropsOntoTheGroundInFront() {
        // Gap 2 with the hanging flag: LAND comes before CREAK, with no lean yet.
        Timeline t = new Timeline(FallSpec.sized(6, 90, 2, true, 3, 4, 2), RINGS);
        int land = first(t, LAND), impact = first(t, IMPACT);
        assertTrue(land < first(t, CREAK));
        assertEquals(0, t.p[land], "no lean before it lands");
        // dy is -3 at landing and -6 at impact, and -6 is the lowest it ever goes.
        assertEquals(-3, t.dy[land], "down by the gap and the hanging cell");
        assertEquals(-6, t.dy[impact], "then by dr while lying");
        assertEquals(-6, Arrays.stream(t.dy).min().orElseThrow());
    }
}
