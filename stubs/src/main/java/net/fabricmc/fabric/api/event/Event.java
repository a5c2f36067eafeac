// Stand-in for Fabric API's Event: listeners in registration order, called through invoker().
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);

    /** Registers in a named phase; phases are not ordered here, listeners run in registration order. */
    public void register(net.minecraft.resources.Identifier phase, T listener) { register(listener); }

    /** The array-backed event of EventFactory: the invoker is rebuilt from the listeners on each register. */
    static final class ArrayBacked<T> extends Event<T> {
        private final Function<T[], T> factory;
        private final Class<? super T> type;
        private final List<T> listeners = new ArrayList<>();

        ArrayBacked(Class<? super T> type, Function<T[], T> factory) {
            this.type = type;
            this.factory = factory;
            rebuild();
        }

        @Override
        public synchronized void register(T listener) {
            listeners.add(listener);
            rebuild();
        }

        @SuppressWarnings("unchecked")
        private void rebuild() {
            T[] arr = listeners.toArray((T[]) java.lang.reflect.Array.newInstance(type, 0));
            invoker = factory.apply(arr);
        }
    }
}
