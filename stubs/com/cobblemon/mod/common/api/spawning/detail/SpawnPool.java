// Stand-in for Cobblemon's SpawnPool.
package com.cobblemon.mod.common.api.spawning.detail;

import java.util.ArrayList;
import java.util.List;

public class SpawnPool {
    // Live list, empty until the host adds details (no spawn data is loaded here).
    private final List<SpawnDetail> details = new ArrayList<>();

    public List<SpawnDetail> getDetails() {
        return details;
    }
}
