// Stand-in for Minecraft's BlockStateParser: "minecraft:oak_log[axis=x]" to a state and back (no NBT).
package net.minecraft.commands.arguments.blocks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateParser {
    private BlockStateParser() {}

    /** Parses a state; unknown blocks, properties or values throw IllegalArgumentException. */
    public static BlockState parse(String text) {
        text = text.trim();
        int open = text.indexOf('[');
        Identifier id = Identifier.tryParse(open < 0 ? text : text.substring(0, open));
        Block block = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
        // Bad input throws IllegalArgumentException here, where Minecraft's parser throws
        // CommandSyntaxException; properties are split on plain commas, so NBT and tags are not
        // read.
        if (block == null) throw new IllegalArgumentException("Unknown block type '" + text + "'");
        BlockState state = block.defaultBlockState();
        if (open < 0) return state;
        if (!text.endsWith("]")) throw new IllegalArgumentException("Expected ']' in '" + text + "'");
        String props = text.substring(open + 1, text.length() - 1).trim();
        if (props.isEmpty()) return state;
        for (String kv : props.split(",")) {
            int eq = kv.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("Expected value for property '" + kv.trim() + "'");
            Property<?> p = block.getStateDefinition().getProperty(kv.substring(0, eq).trim());
            if (p == null) throw new IllegalArgumentException("Block " + id + " does not have property '" + kv.substring(0, eq).trim() + "'");
            // A repeated property simply takes its last value here; Minecraft rejects a duplicate
            // property.
            state = with(state, p, kv.substring(eq + 1).trim());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState s, Property<T> p, String value) {
        T v = p.getValue(value).orElseThrow(() -> new IllegalArgumentException("Block property " + p.getName() + " does not accept '" + value + "'"));
        return s.setValue(p, v);
    }

    /** The state as vanilla writes it: id, then [name=value,...] when it has properties. */
    public static String serialize(BlockState state) {
        StringBuilder b = new StringBuilder(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getProperties().isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Property<?> p : state.getProperties()) {
                if (!first) b.append(',');
                first = false;
                b.append(p.getName()).append('=').append(name(state, p));
            }
            b.append(']');
        }
        return b.toString();
    }

    private static <T extends Comparable<T>> String name(BlockState s, Property<T> p) {
        return p.getName(s.getValue(p));
    }
}
