package cobblemon.snap.client;

import cobblemon.snap.CobblemonSnap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Manages photo texture loading and caching.
 */
public class PhotoTextureManager {

    /**
     * Maps each photo id to its registered texture id. Only ever accessed without locking, so
     * callers are expected to stay on one thread.
     */
    private static final Map<UUID, class_2960> photoTextures = new HashMap<>();

    /**
     * Get or load a photo texture by UUID.
     * Returns null if photo doesn't exist or can't be loaded.
     */
    public static class_2960 getPhotoTexture(UUID photoId) {
        // Check cache first
        if (photoTextures.containsKey(photoId)) {
            // A cached id is returned even if its registration, queued through execute, has not
            // run yet.
            return photoTextures.get(photoId);
        }

        // Check if photo file exists
        if (!ScreenshotHelper.hasPhotoFile(photoId)) {
            return null;
        }

        // Load from disk
        class_1011 image = ScreenshotHelper.loadPhoto(photoId);

        if (image == null) {
            return null;
        }

        // Register the texture on the main thread
        class_310 mc = class_310.method_1551();
        class_1043 texture = new class_1043(image);
        class_2960 textureLocation = class_2960.method_60655("cobblemon_snap", "photos/" + photoId.toString());
        // Registration is queued onto the client thread, but the id is cached and returned right
        // away.
        mc.execute(() -> mc.method_1531().method_4616(textureLocation, texture));

        photoTextures.put(photoId, textureLocation);
        CobblemonSnap.LOGGER.debug("SNAP: Loaded photo texture {}", photoId);

        return textureLocation;
    }

    /**
     * Clear all cached photo textures.
     */
    public static void clearCache() {
        class_310 mc = class_310.method_1551();
        for (Map.Entry<UUID, class_2960> entry : photoTextures.entrySet()) {
            // Unlike clearPhotoTexture, textures are released directly on the calling thread, so
            // this should run on the client thread.
            mc.method_1531().method_4615(entry.getValue());
        }
        photoTextures.clear();
    }

    /**
     * Remove a specific photo from cache (e.g., after deletion).
     * Schedules texture destruction on the main thread.
     */
    public static void clearPhotoTexture(UUID photoId) {
        // Removed from the map first, so a later getPhotoTexture reloads the photo from disk
        // rather than returning the id that is being released.
        class_2960 textureLocation = photoTextures.remove(photoId);
        if (textureLocation != null) {
            class_310 mc = class_310.method_1551();
            mc.execute(() -> mc.method_1531().method_4615(textureLocation));
            CobblemonSnap.LOGGER.debug("SNAP: Cleared photo texture from cache {}", photoId);
        }
    }

    /**
     * Check if a photo exists (file on disk).
     * This does not attempt to load the texture.
     */
    public static boolean hasPhoto(UUID photoId) {
        return ScreenshotHelper.hasPhotoFile(photoId);
    }

    /**
     * Check if a photo file exists on disk (without loading it).
     */
    public static boolean hasPhotoFile(UUID photoId) {
        return ScreenshotHelper.hasPhotoFile(photoId);
    }
}
