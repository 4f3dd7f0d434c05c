/*
 * Wire form of one snapdex entry, with no packet type of its own. SyncSnapdexDataPacket writes and
 * reads it inline, once per entry, and ModNetworking.syncSnapdexToPlayer fills it from a
 * SnapdexEntry. write and read keep the same order: seven scalar fields, then three count-prefixed
 * string lists.
 */
package cobblemon.snap.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;

public record SnapdexEntryData(
        String species,
        boolean seen,
        boolean photographed,
        int bestScore,
        boolean hasShiny,
        int researchLevel,
        int totalPhotos,
        List<String> discoveredForms,
        List<String> capturedBehaviors,
        List<String> recordedBiomes
) {
    public void write(class_2540 buf) {
        buf.method_10814(species);
        buf.method_52964(seen);
        buf.method_52964(photographed);
        buf.method_53002(bestScore);
        buf.method_52964(hasShiny);
        buf.method_53002(researchLevel);
        buf.method_53002(totalPhotos);

        // Each list is an int count followed by that many strings. For example, forms ["a","b"]
        // become 2, "a", "b", and an empty list writes only 0.
        buf.method_53002(discoveredForms.size());
        for (String form : discoveredForms) {
            buf.method_10814(form);
        }

        buf.method_53002(capturedBehaviors.size());
        for (String behavior : capturedBehaviors) {
            buf.method_10814(behavior);
        }

        buf.method_53002(recordedBiomes.size());
        for (String biome : recordedBiomes) {
            buf.method_10814(biome);
        }
    }

    public static SnapdexEntryData read(class_2540 buf) {
        String species = buf.method_19772();
        boolean seen = buf.readBoolean();
        boolean photographed = buf.readBoolean();
        int bestScore = buf.readInt();
        boolean hasShiny = buf.readBoolean();
        int researchLevel = buf.readInt();
        int totalPhotos = buf.readInt();

        // Each count is read before its list and drives a loop that fills a fresh ArrayList. A
        // count of 0 or below yields an empty list because the loop never runs.
        int formsCount = buf.readInt();
        List<String> discoveredForms = new ArrayList<>();
        for (int i = 0; i < formsCount; i++) {
            discoveredForms.add(buf.method_19772());
        }

        int behaviorsCount = buf.readInt();
        List<String> capturedBehaviors = new ArrayList<>();
        for (int i = 0; i < behaviorsCount; i++) {
            capturedBehaviors.add(buf.method_19772());
        }

        // Biomes come last, so any extra bytes or missing strings in the earlier lists show up
        // here and in whatever the enclosing packet reads next.
        int biomesCount = buf.readInt();
        List<String> recordedBiomes = new ArrayList<>();
        for (int i = 0; i < biomesCount; i++) {
            recordedBiomes.add(buf.method_19772());
        }

        return new SnapdexEntryData(
            species, seen, photographed, bestScore, hasShiny,
            researchLevel, totalPhotos, discoveredForms, capturedBehaviors, recordedBiomes
        );
    }
}
