// Stand-in for Minecraft's World (class_1937).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_1937 {
    public static final class_5321<class_1937> field_25179 = new class_5321<>(class_2960.method_60655("minecraft", "overworld"));

    // Every sound played in this world, for the host to read.
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    private final boolean isClient;
    private final class_5321<class_1937> key;
    private final List<class_1297> entities = new ArrayList<>();
    private final Set<class_2338> solid = new HashSet<>();
    private final Map<class_2338, class_2960> biomes = new HashMap<>();
    private class_2960 defaultBiome = class_2960.method_60655("minecraft", "plains");
    private long timeOfDay;
    private boolean raining;
    private boolean thundering;

    public record PlayedSound(class_2960 sound, class_243 pos, float volume, float pitch) {
    }

    public class_1937(boolean isClient, class_5321<class_1937> key) {
        this.isClient = isClient;
        this.key = key;
    }

    public boolean method_8608() {
        return isClient;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public boolean method_8546() {
        return thundering;
    }

    public boolean method_8419() {
        return raining;
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        class_5321<class_1959> biome = new class_5321<>(biomes.getOrDefault(pos, defaultBiome));
        return () -> Optional.of(biome);
    }

    // Like the game, a sound at a block plays from the block's centre.
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        // The excluded player and the category are ignored, so every call is recorded.
        class_243 at = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        playedSounds.add(new PlayedSound(sound.method_14833(), at, volume, pitch));
    }

    /**
     * Always true, even for an entity already present; the game refuses an entity whose UUID is
     * already loaded and returns false.
     */
    public boolean method_8649(class_1297 entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (type.isInstance(entity) && entity.method_5829().method_994(box)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    // Walks the segment voxel by voxel (Amanatides-Woo) and stops at the first solid block.
    public class_3965 method_17742(class_3959 context) {
        // Only the context's two ends are read and solid blocks count as full cubes, unlike the
        // game, which hits each block's own shape and can stop at fluids.
        class_243 start = context.start;
        class_243 d = context.end.method_1020(start);
        double[] s = {start.field_1352, start.field_1351, start.field_1350};
        double[] dir = {d.field_1352, d.field_1351, d.field_1350};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(s[a]);
            step[a] = dir[a] > 0 ? 1 : dir[a] < 0 ? -1 : 0;
            tDelta[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir[a]);
            double toEdge = step[a] > 0 ? cell[a] + 1 - s[a] : s[a] - cell[a];
            tMax[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : toEdge * tDelta[a];
        }
        double t = 0;
        while (t <= 1) {
            class_2338 pos = new class_2338(cell[0], cell[1], cell[2]);
            if (solid.contains(pos)) {
                return new class_3965(false, start.method_1019(d.method_1021(t)), pos);
            }
            int a = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[a];
            cell[a] += step[a];
            tMax[a] += tDelta[a];
        }
        class_243 end = context.end;
        return new class_3965(true, end, class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350));
    }

    public void setTimeOfDay(long time) {
        this.timeOfDay = time;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    public void setBiome(class_2338 pos, class_2960 biome) {
        biomes.put(pos, biome);
    }

    public void setDefaultBiome(class_2960 biome) {
        this.defaultBiome = biome;
    }

    public void setSolid(class_2338 pos, boolean isSolid) {
        if (isSolid) {
            solid.add(pos);
        } else {
            solid.remove(pos);
        }
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }
}
