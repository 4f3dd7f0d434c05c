// Stand-in for Cobblemon's SpawnDetail.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.spawning.SpawnBucket;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.class_2960;

// One entry of a spawn pool: where something spawns and how likely it is.
public abstract class SpawnDetail {
    private final SpawnBucket bucket;
    private final float weight;
    private final float percentage;
    // Only read by reflection (the Snapdex looks up this exact field name).
    private final Set<class_2960> validBiomes;

    protected SpawnDetail(SpawnBucket bucket, float weight, float percentage, Set<class_2960> validBiomes) {
        this.bucket = bucket;
        this.weight = weight;
        this.percentage = percentage;
        this.validBiomes = Collections.unmodifiableSet(new LinkedHashSet<>(validBiomes));
    }

    public SpawnBucket getBucket() {
        return bucket;
    }

    public float getWeight() {
        return weight;
    }

    // Cobblemon uses a negative percentage for "not set"; callers treat it as 1.
    public float getPercentage() {
        return percentage;
    }
}
