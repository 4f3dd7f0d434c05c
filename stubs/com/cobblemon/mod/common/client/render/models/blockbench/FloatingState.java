// Stand-in for Cobblemon's FloatingState.
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.Set;

// Per-model animation state. Model rendering is absent, so it only keeps the aspects the screens give it.
public class FloatingState {
    private Set<String> currentAspects = Set.of();

    public void setCurrentAspects(Set<String> aspects) {
        this.currentAspects = Set.copyOf(aspects);
    }
}
