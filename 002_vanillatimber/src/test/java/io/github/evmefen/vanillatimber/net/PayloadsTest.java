/*
 * Round-trips each network payload through its StreamCodec on a RegistryFriendlyByteBuf over an
 * unpooled netty buffer. trip encodes, decodes and checks no bytes remain, so a decoder reading
 * fewer bytes than the encoder wrote fails here. Values are compared whole where equals suffices
 * and field by field or through arrays where they hold arrays.
 */
package io.github.evmefen.vanillatimber.net;

import static org.junit.jupiter.api.Assertions.*;

import io.github.evmefen.vanillatimber.core.Cut;
import io.github.evmefen.vanillatimber.core.FallSpec;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Each payload decodes to what was encoded, reading exactly the bytes written. */
class PayloadsTest {
    /**
     * Encodes and decodes in the same buffer; the decode reads from where the writes began.
     */
    static <T> T trip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        T out = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return out;
    }

    @Test
    void helloSettingsAndChopCellsRoundTrip() {
        // Hello is compared with equals on the decoded value.
        assertEquals(new Hello(300), trip(Hello.CODEC, new Hello(300)));

        // Names and values are parallel arrays, the values including a negative; the comparison
        // goes through same().
        var s = new Settings(new String[] {"max_logs", "sneak", "tool:#minecraft:axes"}, new int[] {4096, -1, 0});
        var back = trip(Settings.CODEC, s);
        assertTrue(s.same(back));
        var tooLong = new Settings(new String[] {"x".repeat(65)}, new int[] {1});
        // A 65-character name makes the round trip throw, so names are capped at 64 characters.
        assertThrows(RuntimeException.class, () -> trip(Settings.CODEC, tooLong), "names are at most 64 chars");

        // Cells are packed BlockPos longs, one with negative coordinates, matched by index with
        // packed Cut boxes.
        var c = new ChopCells(true, new long[] {BlockPos.asLong(-30, -60, 7), BlockPos.asLong(1, 2, 3)},
                new int[] {Cut.WHOLE, Cut.pack(2, 14, 0, 16, 3, 13)});
        var cb = trip(ChopCells.CODEC, c);
        assertTrue(cb.reset());
        assertArrayEquals(c.cells(), cb.cells());
        assertArrayEquals(c.boxes(), cb.boxes());
    }

    @Test
    void treeFallRoundTripsItsSpecFlagsPaletteAndSignedOffsets() {
        // The states carry non-default properties (log axis X, leaf distance 3 and persistent), so
        // the palette has to keep them.
        BlockState log = Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        BlockState leaf = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, 3).setValue(LeavesBlock.PERSISTENT, true);
        boolean[] rings = {false, true, true, false, true, true, true, true, true, true}, landed = new boolean[10];
        landed[9] = true;
        // Ten ring flags with only the last ring landed; the cell ints mix negatives, 5 built as 1
        // << 2 | 1, and plus and minus 70000.
        var f = new TreeFall(7, new BlockPos(-100, -60, 250), -99500, -60000, 251000, 31,
                FallSpec.sized(10, 90, 2, true, 3, 9, 4), rings, landed, 0, -1, List.of(log, leaf),
                new int[] {0, 1, 0, 0, -3, 9, -2, 1 << 2 | 1, 70000, -70000, 5, 2}, true);
        var b = trip(TreeFall.CODEC, f);
        // Scalar fields are gathered into lists for one comparison; arrays follow separately since
        // arrays compare by identity.
        assertEquals(List.of(f.id(), f.origin(), f.px(), f.py(), f.pz(), f.bin(), f.spec(), f.elapsed(), f.probe(), f.poof()),
                List.of(b.id(), b.origin(), b.px(), b.py(), b.pz(), b.bin(), b.spec(), b.elapsed(), b.probe(), b.poof()));
        assertArrayEquals(rings, b.logRings());
        assertArrayEquals(landed, b.landed());
        assertEquals(f.palette(), b.palette());
        assertArrayEquals(f.cells(), b.cells());
    }
}
