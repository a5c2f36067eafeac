// Stand-in for DataFixerUpper's DataResult: a value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    /** The error side: its message and what could still be read. */
    public record Error<R>(String message, Optional<R> partialValue) {}

    private final R value; // the result, or the partial value of an error; null when none
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, message.get());
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return error == null ? Optional.empty() : Optional.of(new Error<>(error, Optional.ofNullable(value)));
    }

    /** The result, or on error the partial value after telling the message to {@code onError}. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error);
        return Optional.ofNullable(value);
    }

    public Optional<R> resultOrPartial() {
        return Optional.ofNullable(value);
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) throw exception.apply(error);
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return new DataResult<>(value == null ? null : f.apply(value), error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) {
        if (value == null) return new DataResult<>(null, error);
        DataResult<T> next = f.apply(value);
        if (error == null) return next;
        return new DataResult<>(next.value, next.error == null ? error : error + "; " + next.error);
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error + "'" + (value == null ? "" : ": " + value) + "]";
    }
}
