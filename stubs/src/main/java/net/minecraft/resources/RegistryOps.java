// Stand-in for Minecraft's RegistryOps: another format's ops that may also look up registries (all built in here).
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Unlike Minecraft's RegistryOps, whose create also takes a registry lookup provider, this one
     * is made from the delegate alone and only forwards to it.
     */
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate) {
        return new RegistryOps<>(delegate);
    }

    public T empty() { return delegate.empty(); }
    public T createNumeric(Number n) { return delegate.createNumeric(n); }
    public T createString(String s) { return delegate.createString(s); }
    public T createBoolean(boolean b) { return delegate.createBoolean(b); }
    public T createList(Stream<T> s) { return delegate.createList(s); }
    public T createMap(Map<String, T> m) { return delegate.createMap(m); }
    public DataResult<Number> getNumberValue(T t) { return delegate.getNumberValue(t); }
    public DataResult<String> getStringValue(T t) { return delegate.getStringValue(t); }
    public DataResult<Stream<T>> getStream(T t) { return delegate.getStream(t); }
    public DataResult<Map<String, T>> getMap(T t) { return delegate.getMap(t); }
    public DataResult<Boolean> getBooleanValue(T t) { return delegate.getBooleanValue(t); }
    public T createByte(byte v) { return delegate.createByte(v); }
    public T createShort(short v) { return delegate.createShort(v); }
    public T createInt(int v) { return delegate.createInt(v); }
    public T createLong(long v) { return delegate.createLong(v); }
    public T createFloat(float v) { return delegate.createFloat(v); }
    public T createDouble(double v) { return delegate.createDouble(v); }
    public T createIntList(IntStream v) { return delegate.createIntList(v); }
    public T createLongList(LongStream v) { return delegate.createLongList(v); }
    public DataResult<IntStream> getIntStream(T t) { return delegate.getIntStream(t); }
    public DataResult<LongStream> getLongStream(T t) { return delegate.getLongStream(t); }
}
