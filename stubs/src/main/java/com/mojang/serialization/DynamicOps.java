// Stand-in for DataFixerUpper's DynamicOps: how a codec reads and builds one tree format (JSON, NBT).
// Maps are keyed by strings; the list and array helpers default to plain lists of numbers.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number n);

    T createString(String s);

    T createBoolean(boolean b);

    T createList(Stream<T> elements);

    /** Keys in iteration order. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries in their stored order. */
    DataResult<Map<String, T>> getMap(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    default T createByte(byte v) {
        return createNumeric(v);
    }

    default T createShort(short v) {
        return createNumeric(v);
    }

    default T createInt(int v) {
        return createNumeric(v);
    }

    default T createLong(long v) {
        return createNumeric(v);
    }

    default T createFloat(float v) {
        return createNumeric(v);
    }

    default T createDouble(double v) {
        return createNumeric(v);
    }

    default T createIntList(IntStream values) {
        return createList(values.mapToObj(this::createInt));
    }

    default T createLongList(LongStream values) {
        return createList(values.mapToObj(this::createLong));
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> numbers(s.toList()).map(l -> l.stream().mapToInt(Number::intValue)));
    }

    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).flatMap(s -> numbers(s.toList()).map(l -> l.stream().mapToLong(Number::longValue)));
    }

    private DataResult<java.util.List<Number>> numbers(java.util.List<T> in) {
        java.util.List<Number> out = new java.util.ArrayList<>(in.size());
        for (T t : in) {
            DataResult<Number> n = getNumberValue(t);
            // This error speaks of numbers and lists the elements; DataFixerUpper's int and long
            // streams say "Some elements are not ints" or "not longs" and print the whole input.
            if (n.isError()) return DataResult.error(() -> "Some elements are not numbers: " + in);
            out.add(n.getOrThrow());
        }
        return DataResult.success(out);
    }
}
