/*
 * Bundles a player's whole snapdex for one sync: a list of SnapdexEntryData, three totals and a
 * list of unlocked research strings. write and read walk the same order (entries, then the three
 * ints, then the unlock strings), so any reordering must be made in both.
 * ModNetworking.syncSnapdexToPlayer builds it.
 */
package cobblemon.snap.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SyncSnapdexDataPacket(
        List<SnapdexEntryData> entries,
        int totalPhotos,
        int speciesPhotographed,
        int speciesSeen,
        List<String> unlockedResearch
) implements class_8710 {
    public static final class_8710.class_9154<SyncSnapdexDataPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("cobblemon_snap", "sync_snapdex"));
    

    public static final class_9139<class_2540, SyncSnapdexDataPacket> CODEC = class_9139.method_56437(
        (buf, packet) -> write(buf, packet),
        buf -> read(buf)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    public static void write(class_2540 buf, SyncSnapdexDataPacket packet) {
        // The entry count comes first so read knows how many entry blocks to decode before the
        // totals. With two entries the layout is 2, entry, entry, totalPhotos,
        // speciesPhotographed, speciesSeen.
        buf.method_53002(packet.entries.size());
        for (SnapdexEntryData entry : packet.entries) {
            entry.write(buf);
        }
        
        buf.method_53002(packet.totalPhotos);
        buf.method_53002(packet.speciesPhotographed);
        buf.method_53002(packet.speciesSeen);

        buf.method_53002(packet.unlockedResearch.size());
        for (String unlock : packet.unlockedResearch) {
            buf.method_10814(unlock);
        }
    }
    
    public static SyncSnapdexDataPacket read(class_2540 buf) {
        int entryCount = buf.readInt();
        List<SnapdexEntryData> entries = new ArrayList<>();
        for (int i = 0; i < entryCount; i++) {
            entries.add(SnapdexEntryData.read(buf));
        }
        
        // These three ints are read only after every entry has been consumed, so a mismatch inside
        // SnapdexEntryData shifts them too.
        int totalPhotos = buf.readInt();
        int speciesPhotographed = buf.readInt();
        int speciesSeen = buf.readInt();

        // The unlock list uses the same count-then-strings layout as the entry lists; a count of 0
        // gives an empty list.
        int unlockCount = buf.readInt();
        List<String> unlockedResearch = new ArrayList<>();
        for (int i = 0; i < unlockCount; i++) {
            unlockedResearch.add(buf.method_19772());
        }

        return new SyncSnapdexDataPacket(entries, totalPhotos, speciesPhotographed, speciesSeen, unlockedResearch);
    }
}
