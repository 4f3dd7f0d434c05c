// Stand-in for Fabric API's Event.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    // Rebuilt on every registration, so callers always reach the current listeners.
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    /**
     * Fabric's Event also takes phased listeners; this one has no phases.
     */
    public abstract void register(T listener);
}
