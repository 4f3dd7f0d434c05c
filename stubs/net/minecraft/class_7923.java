// Stand-in for Minecraft's Registries (class_7923).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class class_7923 {
    private static final class_2960 AIR = class_2960.method_60655("minecraft", "air");

    public static final class_7922<class_1792> field_41178 = new Simple<>(AIR);
    public static final class_2378<class_1761> field_44687 = new Simple<>(null);

    static {
        // Air lives here (not in class_1802) so the item registry always has its default entry.
        class_2378.method_10230(field_41178, AIR, new class_1792(new class_1792.class_1793()));
    }

    private class_7923() {
    }

    private static final class Simple<T> implements class_7922<T> {
        private final Map<class_2960, T> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> ids = new IdentityHashMap<>();
        private final class_2960 defaultId;

        Simple(class_2960 defaultId) {
            this.defaultId = defaultId;
        }

        @Override
        public void add(class_2960 id, T entry) {
            if (byId.containsKey(id)) {
                throw new IllegalStateException("Duplicate registration for " + id);
            }
            byId.put(id, entry);
            ids.put(entry, id);
        }

        @Override
        public Optional<T> method_17966(class_2960 id) {
            return Optional.ofNullable(byId.get(id));
        }

        @Override
        public class_2960 method_10221(T entry) {
            // Gives null for an unregistered entry even in the item registry, where the game's
            // defaulted registry returns its default id.
            return ids.get(entry);
        }

        @Override
        public T method_10223(class_2960 id) {
            T entry = byId.get(id);
            return entry != null || defaultId == null ? entry : byId.get(defaultId);
        }
    }
}
