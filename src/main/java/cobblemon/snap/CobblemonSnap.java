/*
 * Holds the mod's shared static state: a logger, the SnapdexStorage created in init, and a
 * dedicated-server flag. Calling init creates the storage and then registers ResearchBonusHandler
 * and TaskEventHandler. Until init has run, getStorage returns null.
 */
package cobblemon.snap;

import cobblemon.snap.research.ResearchBonusHandler;
import cobblemon.snap.storage.SnapdexStorage;
import cobblemon.snap.tasks.TaskEventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CobblemonSnap {
    public static final String MOD_ID = "cobblemon_snap";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    private static SnapdexStorage storage;
    /**
     * Stays false until setDedicatedServer is called, so code that reads it before then sees the
     * integrated/client case.
     */
    private static boolean isDedicatedServer = false;
    
    public static void init() {
        LOGGER.info("SNAP: Initializing Cobblemon Snap...");
        
        storage = new SnapdexStorage();
        
        // Register the research bonus handler
        ResearchBonusHandler.register();
        
        // Register event handlers for task completion
        TaskEventHandler.register();
    }
    
    public static SnapdexStorage getStorage() {
        return storage;
    }
    
    public static void setDedicatedServer(boolean dedicated) {
        isDedicatedServer = dedicated;
        LOGGER.info("SNAP: Server type set to {}", dedicated ? "DEDICATED" : "INTEGRATED/CLIENT");
    }
    
    public static boolean isDedicatedServer() {
        return isDedicatedServer;
    }
}
