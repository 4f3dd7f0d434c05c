// Stand-in for Minecraft's Registry (class_2378).
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.add(id, entry);
        return entry;
    }

    // Stand-in plumbing behind method_10230; throws IllegalStateException for a taken id.
    void add(class_2960 id, T entry);

    Optional<T> method_17966(class_2960 id);

    class_2960 method_10221(T entry);

    T method_10223(class_2960 id);
}
