package io.github.evmefen.vanillatimber.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Cut cells for the client: each cell ({@code BlockPos.asLong}) with its {@code Cut}-packed
 * box; {@code Cut.WHOLE} clears the cell. With {@code reset} the message is the full snapshot
 * and every cell it does not keep cut is cleared.
 */
public record ChopCells(boolean reset, long[] cells, int[] boxes) implements CustomPacketPayload {

    public static final Type<ChopCells> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("vanilla_timber", "chop_cells"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ChopCells> CODEC =
        StreamCodec.of(ChopCells::write, ChopCells::read);

    @Override
    public Type<ChopCells> type() {
        return TYPE;
    }

    private static void write(RegistryFriendlyByteBuf b, ChopCells m) {
        b.writeBoolean(m.reset);
        b.writeVarInt(m.cells.length);
        for (int i = 0; i < m.cells.length; i++) {
            b.writeLong(m.cells[i]);
            b.writeInt(m.boxes[i]);
        }
    }

    private static ChopCells read(RegistryFriendlyByteBuf b) {
        boolean reset = b.readBoolean();
        int n = b.readVarInt();
        long[] cells = new long[n];
        int[] boxes = new int[n];
        for (int i = 0; i < n; i++) {
            cells[i] = b.readLong();
            boxes[i] = b.readInt();
        }
        return new ChopCells(reset, cells, boxes);
    }
}
