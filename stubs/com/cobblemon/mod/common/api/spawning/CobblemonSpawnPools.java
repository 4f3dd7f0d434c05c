// Stand-in for Cobblemon's CobblemonSpawnPools.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.detail.SpawnPool;

public final class CobblemonSpawnPools {
    public static final CobblemonSpawnPools INSTANCE = new CobblemonSpawnPools();

    private final SpawnPool worldSpawnPool = new SpawnPool();

    private CobblemonSpawnPools() {
    }

    // Named like the Kotlin getter of WORLD_SPAWN_POOL, which is how Java callers see it.
    public SpawnPool getWORLD_SPAWN_POOL() {
        return worldSpawnPool;
    }
}
