// Stand-in for DataFixerUpper's Codec: reads a value from, and writes it to, any DynamicOps tree.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T in) {
            return ops.getBooleanValue(in);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean v) {
            return DataResult.success(ops.createBoolean(v));
        }
    };
    /**
     * INT, LONG and DOUBLE all encode through createNumeric, while DataFixerUpper's codecs call
     * createInt, createLong and createDouble, so ops whose createNumeric differs from those can
     * write a different type here.
     */
    Codec<Integer> INT = number(Number::intValue);
    Codec<Long> LONG = number(Number::longValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);
    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<String> parse(DynamicOps<T> ops, T in) {
            return ops.getStringValue(in);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String v) {
            return DataResult.success(ops.createString(v));
        }
    };
    Codec<IntStream> INT_STREAM = new Codec<>() {
        public <T> DataResult<IntStream> parse(DynamicOps<T> ops, T in) {
            return ops.getIntStream(in);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, IntStream v) {
            return DataResult.success(ops.createIntList(v));
        }
    };
    Codec<LongStream> LONG_STREAM = new Codec<>() {
        public <T> DataResult<LongStream> parse(DynamicOps<T> ops, T in) {
            return ops.getLongStream(in);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LongStream v) {
            return DataResult.success(ops.createLongList(v));
        }
    };

    private static <N extends Number> Codec<N> number(Function<Number, N> cast) {
        return new Codec<>() {
            public <T> DataResult<N> parse(DynamicOps<T> ops, T in) {
                return ops.getNumberValue(in).map(cast);
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N v) {
                return DataResult.success(ops.createNumeric(v));
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v);
        return INT.flatXmap(check, check);
    }

    /** A map of any size; keys go through {@code key} and must write as strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> key, Codec<V> value) {
        return new Codec<>() {
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T in) {
                return ops.getMap(in).flatMap(m -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    m.forEach((ks, vt) -> {
                        DataResult<K> k = key.parse(ops, ops.createString(ks));
                        DataResult<V> v = value.parse(ops, vt);
                        k.error().ifPresent(e -> errors.add(e.message()));
                        v.error().ifPresent(e -> errors.add(e.message()));
                        if (k.isSuccess() && v.isSuccess()) out.put(k.getOrThrow(), v.getOrThrow());
                    });
                    Map<K, V> map = Collections.unmodifiableMap(out);
                    return errors.isEmpty() ? DataResult.success(map) : DataResult.error(() -> String.join("; ", errors), map);
                });
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> map) {
                Map<String, T> out = new LinkedHashMap<>();
                for (var e : map.entrySet()) {
                    DataResult<String> k = key.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> v = value.encodeStart(ops, e.getValue());
                    // The first entry that fails to encode ends the map with only its message and
                    // no partial value, where DataFixerUpper's map codec goes on through all
                    // entries and joins their errors.
                    if (k.isError() || v.isError()) return DataResult.error(() -> k.isError() ? k.error().get().message() : v.error().get().message());
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
        };
    }

    /** A failed element's partial value is kept; one without is left out of the (partial) result. */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T in) {
                return ops.getStream(in).flatMap(s -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    s.forEach(t -> {
                        DataResult<A> r = self.parse(ops, t);
                        r.error().ifPresent(e -> errors.add(e.message()));
                        r.resultOrPartial().ifPresent(out::add);
                    });
                    List<A> list = Collections.unmodifiableList(out);
                    return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
                });
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> list) {
                List<T> out = new ArrayList<>(list.size());
                for (A a : list) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    // The first failing element's own result is returned as it is, so the error
                    // stops the list and carries that element's partial, not a partial list;
                    // DataFixerUpper's list codec encodes every element and joins their errors.
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, DataResult<S>> to, Function<? super S, DataResult<A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<S> parse(DynamicOps<T> ops, T in) {
                return self.parse(ops, in).flatMap(to);
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S v) {
                return from.apply(v).flatMap(a -> self.encodeStart(ops, a));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    /** The value under {@code name} of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) {
                T t = in.get(name);
                return t == null ? DataResult.error(() -> "No key " + name + " in " + in) : self.parse(ops, t);
            }

            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, value).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }
        };
    }

    /** Absent reads as empty and empty is not written; a present value that fails is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> in) {
                return in.containsKey(name) ? field.decode(ops, in).map(Optional::of) : DataResult.success(Optional.empty());
            }

            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
                return value.isPresent() ? field.encode(value.get(), ops, out) : DataResult.success(out);
            }
        };
    }

    /** Absent reads as {@code fallback}; a value equal to it is not written. */
    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        return optionalFieldOf(name).xmap(o -> o.orElse(fallback), a -> java.util.Objects.equals(a, fallback) ? Optional.empty() : Optional.of(a));
    }
}
