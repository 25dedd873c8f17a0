// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event.Event).
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Keeps its listeners in registration order. invoker() returns a T built by the event's invoker
 * factory over the current listeners; the host fires an event with EVENT.invoker().method(...).
 */
public class Event<T> {
    public final Class<? super T> type;
    public final Function<T[], T> invokerFactory;
    public final List<T> listeners = new ArrayList<>();
    protected volatile T invoker;

    public Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        rebuildInvoker();
    }

    public final T invoker() {
        return invoker;
    }

    /**
     * Fabric also offers phase-ordered registration; this stub keeps plain registration order
     * only.
     */
    public void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("Tried to register a null listener!");
        }
        synchronized (this) {
            listeners.add(listener);
            rebuildInvoker();
        }
    }

    @SuppressWarnings("unchecked")
    private void rebuildInvoker() {
        T[] array = listeners.toArray((T[]) Array.newInstance(type, 0));
        invoker = invokerFactory.apply(array);
    }
}
