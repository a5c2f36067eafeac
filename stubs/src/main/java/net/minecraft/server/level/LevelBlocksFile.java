// Stand-in (no vanilla counterpart) for region files: a level's changed blocks saved as gzipped NBT
// {palette: [state strings], cells: [pos, palette index, ...]}; states that no longer parse are skipped.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class LevelBlocksFile {
    private static final Logger LOG = LoggerFactory.getLogger("LevelBlocksFile");

    private LevelBlocksFile() {}

    static void save(ServerLevel level, Path file) {
        Map<BlockState, Integer> palette = new HashMap<>();
        ListTag names = new ListTag();
        List<Long> cells = new ArrayList<>();
        level.blocks().changed().forEach((pos, state) -> {
            Integer i = palette.get(state);
            if (i == null) {
                palette.put(state, i = palette.size());
                names.add(StringTag.valueOf(BlockStateParser.serialize(state)));
            }
            cells.add(pos);
            cells.add((long) i);
        });
        CompoundTag root = new CompoundTag();
        root.put("palette", names);
        root.put("cells", new LongArrayTag(cells.stream().mapToLong(Long::longValue).toArray()));
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            LOG.error("Could not save blocks to {}", file, e);
        }
    }

    static void load(ServerLevel level, Path file) {
        if (!Files.exists(file)) return;
        try {
            CompoundTag root = NbtIo.readCompressed(file);
            List<BlockState> palette = new ArrayList<>();
            for (Tag t : root.getListOrEmpty("palette")) {
                BlockState s;
                try {
                    s = BlockStateParser.parse(t instanceof StringTag st ? st.value() : "");
                } catch (IllegalArgumentException e) {
                    LOG.warn("Skipping saved blocks of {}: {}", t, e.getMessage());
                    s = null;
                }
                palette.add(s);
            }
            long[] cells = root.get("cells") instanceof LongArrayTag a ? a.getAsLongArray() : new long[0];
            // Cells hold pairs of a packed position and a palette index, so {posA, 0, posB, 0,
            // posC, 1} places palette[0] at A and B and palette[1] at C; the i + 1 bound skips a
            // lone trailing long, and a null palette entry (a state that did not parse) leaves
            // that block unchanged.
            for (int i = 0; i + 1 < cells.length; i += 2) {
                BlockState s = palette.get((int) cells[i + 1]);
                if (s != null) level.setBlock(BlockPos.of(cells[i]), s, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        } catch (IOException e) {
            LOG.error("Could not read blocks from {}", file, e);
        }
    }
}
