// Stand-in for Cobblemon's EventObservable.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    // One list per priority; copy-on-write so a listener may subscribe while an event is being posted.
    private final Map<Priority, List<Function1<T, Unit>>> listeners = new EnumMap<>(Priority.class);

    public EventObservable() {
        for (Priority priority : Priority.values()) {
            listeners.put(priority, new CopyOnWriteArrayList<>());
        }
    }

    public void subscribe(Priority priority, Function1<T, Unit> handler) {
        listeners.get(priority).add(handler);
    }

    // Host: delivers the event to every listener, highest priority first, then in subscription order.
    public void post(T event) {
        for (Priority priority : Priority.values()) {
            for (Function1<T, Unit> handler : listeners.get(priority)) {
                handler.invoke(event);
            }
        }
    }
}
