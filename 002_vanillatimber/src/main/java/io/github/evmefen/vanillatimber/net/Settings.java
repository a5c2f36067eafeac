package io.github.evmefen.vanillatimber.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The server's settings for the client: each config key with its value, then one
 * {@code tool:<entry>} name per chop tool entry (value 0). Names are at most 64 chars.
 */
public record Settings(String[] names, int[] values) implements CustomPacketPayload {

    public static final Type<Settings> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("vanilla_timber", "settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Settings> CODEC =
        StreamCodec.of(Settings::write, Settings::read);

    private static final String TOOL = "tool:";
    private static final int MAX_NAME = 64;

    @Override
    public Type<Settings> type() {
        return TYPE;
    }

    /** The value sent for {@code key}, or {@code def} when it was not sent. */
    public int get(String key, int def) {
        int i = indexOf(key);
        return i < 0 ? def : values[i];
    }

    public boolean has(String key) {
        return indexOf(key) >= 0;
    }

    /** Same names and values in the same order; never the same as null. */
    public boolean same(Settings other) {
        return other != null && Arrays.equals(names, other.names) && Arrays.equals(values, other.values);
    }

    /** The chop tool entries, {@code tool:} stripped, or null when none was sent. */
    public List<String> tools() {
        List<String> out = new ArrayList<>();
        for (String n : names) if (n.startsWith(TOOL)) out.add(n.substring(TOOL.length()));
        return out.isEmpty() ? null : out;
    }

    private int indexOf(String key) {
        for (int i = 0; i < names.length; i++) if (names[i].equals(key)) return i;
        return -1;
    }

    private static void write(RegistryFriendlyByteBuf b, Settings s) {
        b.writeVarInt(s.names.length);
        for (int i = 0; i < s.names.length; i++) {
            b.writeUtf(s.names[i], MAX_NAME);
            b.writeVarInt(s.values[i]);
        }
    }

    private static Settings read(RegistryFriendlyByteBuf b) {
        int n = b.readVarInt();
        String[] names = new String[n];
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            names[i] = b.readUtf(MAX_NAME);
            values[i] = b.readVarInt();
        }
        return new Settings(names, values);
    }
}
