/*
 * Carries a falling tree from server to client as a custom payload. `of` flattens a server tree's
 * non-air parts into a palette of distinct block states plus packed four-int cells. The codec
 * writes that with varints, zigzag offsets and bit-packed flags, and `read` rebuilds the record.
 * `write` and `read` must stay in exact mirror order field by field, so a change to one needs the
 * same change to the other. `canSend` and `send` go through the platform instance returned by
 * `Platform.get()`.
 */
package io.github.evmefen.vanillatimber.net;

import io.github.evmefen.vanillatimber.core.FallSpec;
import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.server.Tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A falling tree sent to the client. {@code logRings} and {@code landed} are
 * bit flags of equal length; {@code probe} is the first non-anchor cell when
 * {@code elapsed == 0}, otherwise {@code -1}.
 */
public record TreeFall(int id, BlockPos origin,
                       int px, int py, int pz,
                       int bin,
                       FallSpec spec,
                       boolean[] logRings, boolean[] landed,
                       int elapsed, int probe,
                       List<BlockState> palette,   // unique block states
                       int[] cells,                // origin-relative (dx,dy,dz,word) x n;
                                                   // word = paletteIdx<<2 | landed<<1 | isLeaf
                       boolean poof)
        implements CustomPacketPayload {

    /**
     * Channel id for this payload; FabricEntry registers it as clientbound with CODEC, and the
     * client receiver is keyed on it.
     */
    public static final Type<TreeFall> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("vanilla_timber", "tree_fall"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TreeFall> CODEC =
        StreamCodec.of(TreeFall::write, TreeFall::read);

    @Override
    public Type<TreeFall> type() {
        return TYPE;
    }

    /**
     * Each cell is four ints, so a 12-int array holds 3 blocks.
     */
    public int blocks() {
        return cells.length / 4;
    }

    /** Derive the packet from a server {@link Tree}. Air parts are skipped; a cell's word
     *  gets bit 1 when {@code landRing} holds a ring ({@code >=0}) for that part and bit 0 for leaves. */
    public static TreeFall of(int id, Tree t, int elapsed, boolean[] landed, int[] landRing, boolean poof) {
        // Identity lookup: two parts share a palette entry only when they hold the same BlockState
        // instance.
        Map<BlockState, Integer> pal = new IdentityHashMap<>();
        List<BlockState> palette = new ArrayList<>();
        var parts = t.parts();
        // Sized for every part; trimmed at the end if air parts were skipped.
        int[] out = new int[parts.size() * 4];
        int n = 0, probe = -1;
        BlockPos o = t.origin();
        // Counts every part, air included, so landRing is indexed by part position, not by cell
        // position.
        int pi = -1;
        for (var p : parts) {
            pi++;
            if (p.state().isAir()) continue;
            // n/4 is the index of the cell about to be written, counting only non-air cells; if
            // the anchor is cell 0, the next non-anchor cell gives n=4 and probe=1. Once set,
            // probe stays.
            if (elapsed == 0 && probe < 0 && !p.pos().equals(t.anchor())) probe = n / 4; // first non-anchor cell
            Integer idx = pal.get(p.state());
            if (idx == null) {
                idx = palette.size();
                pal.put(p.state(), idx);
                palette.add(p.state());
            }
            out[n++] = p.pos().getX() - o.getX();
            out[n++] = p.pos().getY() - o.getY();
            out[n++] = p.pos().getZ() - o.getZ();
            // Example: palette index 3, a landed ring and a leaf give 3<<2|2|1 = 15. Bit 1 stays
            // clear when landRing is null, too short, or negative at this part.
            out[n++] = idx << 2
                | (landRing != null && pi < landRing.length && landRing[pi] >= 0 ? 2 : 0)
                | (p.leaf() ? 1 : 0);
        }
        // copyOf drops the unused tail left by skipped air parts; with no air, the full array is
        // passed as is.
        return new TreeFall(id, o, t.px(), t.py(), t.pz(), t.bin(), t.spec(), t.logRings(), landed,
            elapsed, probe, palette, n == out.length ? out : java.util.Arrays.copyOf(out, n), poof);
    }

    public static boolean canSend(ServerPlayer p) {
        return Platform.get().canSend(p, TYPE);
    }

    public void send(ServerPlayer p) {
        Platform.get().send(p, this);
    }

    /* --- wire: palette for block states, zigzag varints for offsets, bitsets for flags --- */

    private static void write(RegistryFriendlyByteBuf b, TreeFall f) {
        // Field order here must match read() exactly.
        b.writeVarInt(f.id);
        b.writeBlockPos(f.origin);
        b.writeInt(f.px); b.writeInt(f.py); b.writeInt(f.pz);
        // Only the low 8 bits go out, and read() uses readUnsignedByte, so bin round-trips only
        // for 0..255.
        b.writeByte(f.bin);
        FallSpec s = f.spec;
        b.writeVarInt(s.h()); b.writeDouble(s.hit()); b.writeVarInt(s.dur()); b.writeDouble(s.amp());
        b.writeVarInt(s.km()); b.writeDouble(s.fd()); b.writeVarInt(s.ft()); b.writeVarInt(s.dr());
        b.writeVarInt(s.rs());
        // Only one length is sent: read() sizes both logRings and landed from it, so landed must
        // be as long as logRings.
        b.writeVarInt(f.logRings.length);
        bits(b, f.logRings); bits(b, f.landed);
        b.writeBoolean(f.poof);
        // probe+1 turns the -1 "none" value into 0 so the varint is never negative; read()
        // subtracts 1.
        b.writeVarInt(f.elapsed); b.writeVarInt(f.probe + 1);
        b.writeVarInt(f.palette.size());
        // States go out as registry ids from Block.getId and come back through Block.stateById.
        for (BlockState st : f.palette) b.writeVarInt(Block.getId(st));
        b.writeVarInt(f.blocks());
        for (int i = 0; i < f.cells.length; i += 4) {
            // Offsets can be negative, so they are zigzag coded; the packed word is never negative
            // and goes out as a plain varint.
            zig(b, f.cells[i]); zig(b, f.cells[i + 1]); zig(b, f.cells[i + 2]);
            b.writeVarInt(f.cells[i + 3]);
        }
    }

    private static TreeFall read(RegistryFriendlyByteBuf b) {
        int id = b.readVarInt();
        BlockPos origin = b.readBlockPos();
        int px = b.readInt(), py = b.readInt(), pz = b.readInt();
        int bin = b.readUnsignedByte();
        FallSpec spec = new FallSpec(b.readVarInt(), b.readDouble(), b.readVarInt(), b.readDouble(),
            b.readVarInt(), b.readDouble(), b.readVarInt(), b.readVarInt(), b.readVarInt());
        boolean[] ring = new boolean[b.readVarInt()], landed = new boolean[ring.length];
        unbits(b, ring); unbits(b, landed);
        boolean poof = b.readBoolean();
        int elapsed = b.readVarInt(), probe = b.readVarInt() - 1;
        int np = b.readVarInt();
        List<BlockState> palette = new ArrayList<>(np);
        for (int i = 0; i < np; i++) palette.add(Block.stateById(b.readVarInt()));
        int nb = b.readVarInt();
        int[] cells = new int[nb * 4];
        for (int i = 0; i < cells.length; i += 4) {
            cells[i] = unzig(b); cells[i + 1] = unzig(b); cells[i + 2] = unzig(b);
            cells[i + 3] = b.readVarInt();
        }
        return new TreeFall(id, origin, px, py, pz, bin, spec, ring, landed, elapsed, probe,
            palette, cells, poof);
    }

    /**
     * Packs eight flags per byte, lowest bit first: 10 flags take 2 bytes, with flags 8 and 9 in
     * bits 0 and 1 of the second. An empty array writes nothing.
     */
    private static void bits(RegistryFriendlyByteBuf b, boolean[] v) {
        for (int i = 0; i < v.length; i += 8) {
            int by = 0;
            for (int j = 0; j < 8 && i + j < v.length; j++) if (v[i + j]) by |= 1 << j;
            b.writeByte(by);
        }
    }

    /**
     * Mirrors bits(); v must already have the sent length so the byte count matches.
     */
    private static void unbits(RegistryFriendlyByteBuf b, boolean[] v) {
        for (int i = 0; i < v.length; i += 8) {
            int by = b.readUnsignedByte();
            for (int j = 0; j < 8 && i + j < v.length; j++) v[i + j] = ((by >> j) & 1) != 0;
        }
    }

    private static void zig(RegistryFriendlyByteBuf b, int v) {
        // Maps 0, -1, 1, -2 to 0, 1, 2, 3, so small negative offsets stay one-byte varints; for
        // example, -1 gives (-2)^(-1) = 1.
        b.writeVarInt((v << 1) ^ (v >> 31));
    }

    private static int unzig(RegistryFriendlyByteBuf b) {
        int v = b.readVarInt();
        // Reverses zig(): 3 gives 1 ^ -1 = -2.
        return (v >>> 1) ^ -(v & 1);
    }
}
