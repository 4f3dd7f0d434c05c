// Stand-in for Cobblemon's SpawnBucket.
package com.cobblemon.mod.common.api.spawning;

// A rarity tier such as "common" or "ultra-rare".
public class SpawnBucket {
    private final String name;

    public SpawnBucket(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
