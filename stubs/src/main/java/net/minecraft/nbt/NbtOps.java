// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags (booleans as bytes, int and long lists as arrays).
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number n) {
        return switch (n) {
            case Byte b -> ByteTag.valueOf(b);
            case Short s -> ShortTag.valueOf(s);
            case Integer i -> IntTag.valueOf(i);
            case Long l -> LongTag.valueOf(l);
            case Float f -> FloatTag.valueOf(f);
            default -> DoubleTag.valueOf(n.doubleValue());
        };
    }

    @Override
    public Tag createString(String s) {
        return StringTag.valueOf(s);
    }

    @Override
    public Tag createBoolean(boolean b) {
        return ByteTag.valueOf(b);
    }

    @Override
    public Tag createList(Stream<Tag> elements) {
        ListTag l = new ListTag();
        elements.forEach(l::add);
        return l;
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag c = new CompoundTag();
        entries.forEach(c::put);
        return c;
    }

    @Override
    public Tag createIntList(IntStream values) {
        return new IntArrayTag(values.toArray());
    }

    @Override
    public Tag createLongList(LongStream values) {
        return new LongArrayTag(values.toArray());
    }

    @Override
    public DataResult<Number> getNumberValue(Tag in) {
        return in instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + in);
    }

    @Override
    public DataResult<String> getStringValue(Tag in) {
        return in instanceof StringTag(String s) ? DataResult.success(s) : DataResult.error(() -> "Not a string: " + in);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag in) {
        // Byte arrays are not streamed here, unlike the game's NbtOps, which also streams them.
        return switch (in) {
            case ListTag l -> DataResult.success(l.stream());
            case IntArrayTag a -> DataResult.success(Arrays.stream(a.getAsIntArray()).mapToObj(IntTag::valueOf));
            case LongArrayTag a -> DataResult.success(Arrays.stream(a.getAsLongArray()).mapToObj(LongTag::valueOf));
            default -> DataResult.error(() -> "Not a list: " + in);
        };
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag in) {
        return in instanceof IntArrayTag a ? DataResult.success(Arrays.stream(a.getAsIntArray())) : DynamicOps.super.getIntStream(in);
    }

    @Override
    public DataResult<LongStream> getLongStream(Tag in) {
        return in instanceof LongArrayTag a ? DataResult.success(Arrays.stream(a.getAsLongArray())) : DynamicOps.super.getLongStream(in);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag in) {
        if (!(in instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + in);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (var e : c.entrySet()) out.put(e.getKey(), e.getValue());
        return DataResult.success(out);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
