/*
 * Keeps the client's camera-mode state in static fields: the active flag, a zoom level held
 * between 1.0 and 4.0, photo cooldown and shutter timing, overlay suppression, and a forced
 * first-person view. Turning the mode on records the current camera type once and switches to
 * first person. Turning it off restores that camera type and resets the zoom. Timing values are
 * not advanced each tick; every query recomputes them from System.currentTimeMillis against a
 * stored start time.
 */
package cobblemon.snap.client;

import net.minecraft.class_310;
import net.minecraft.class_5498;

public class CameraState {
    private static boolean active = false;
    private static float zoomLevel = 1.0f;
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;
    private static final float ZOOM_STEP = 0.25f;
    
    // Photo cooldown: 1 second (20 ticks)
    private static long lastPhotoTime = 0L;
    /**
     * Because lastPhotoTime starts at 0, the elapsed time is huge on the first check, so the first
     * photo is allowed at once.
     */
    private static final long PHOTO_COOLDOWN_MS = 1000L;
    // Delay before showing "Recharging..."
    private static final long RECHARGING_DISPLAY_DELAY_MS = 150L;
    
    // Shutter animation
    private static long shutterStartTime = 0L;
    private static final long SHUTTER_DURATION_MS = 150L; // Whole shrink-and-expand animation
    
    // Screenshot state
    private static boolean overlaySuppressed = false;

    private static boolean forcedFirstPerson = false;
    /**
     * Holds the first-person value whenever nothing is being remembered, and is reset to it after
     * each restore.
     */
    private static class_5498 previousCameraType = class_5498.field_26664;
    
    public static boolean isActive() {
        return active;
    }
    
    public static void setActive(boolean value) {
        active = value;
        if (value) {
            enforceFirstPersonView();
        } else {
            restorePreviousCameraType();
            // Resetting here means each new camera session starts at 1.0x.
            zoomLevel = MIN_ZOOM;
        }
    }
    
    public static void toggle() {
        setActive(!active);
    }
    
    public static float getZoomLevel() {
        return zoomLevel;
    }
    
    public static void zoomIn() {
        // Steps of 0.25 from 1.0 land exactly on 4.0 (3.75 + 0.25), so further scrolling stays
        // clamped at the maximum.
        zoomLevel = Math.min(MAX_ZOOM, zoomLevel + ZOOM_STEP);
    }
    
    public static void zoomOut() {
        zoomLevel = Math.max(MIN_ZOOM, zoomLevel - ZOOM_STEP);
    }
    
    public static float getMinZoom() {
        return MIN_ZOOM;
    }
    
    public static float getMaxZoom() {
        return MAX_ZOOM;
    }
    
    public static boolean canTakePhoto() {
        return System.currentTimeMillis() - lastPhotoTime >= PHOTO_COOLDOWN_MS;
    }
    
    public static void markPhotoTaken() {
        lastPhotoTime = System.currentTimeMillis();
        triggerShutterEffect();
    }
    
    public static float getCooldownProgress() {
        long elapsed = System.currentTimeMillis() - lastPhotoTime;
        if (elapsed >= PHOTO_COOLDOWN_MS) return 1.0f;
        // For example, 250 ms after a photo this gives 250 / 1000 = 0.25.
        return (float) elapsed / PHOTO_COOLDOWN_MS;
    }
    
    /**
     * Returns true if enough time has passed since taking a photo to show "Recharging..."
     * and the cooldown has not finished yet.
     */
    public static boolean shouldShowRecharging() {
        long elapsed = System.currentTimeMillis() - lastPhotoTime;
        // Shown only from 150 ms up to just before 1000 ms. At 100 ms it is false, and at 500 ms
        // it is true.
        return elapsed >= RECHARGING_DISPLAY_DELAY_MS && elapsed < PHOTO_COOLDOWN_MS;
    }
    
    /**
     * Returns true if the shutter effect is currently active
     */
    public static boolean isShutterEffectActive() {
        if (shutterStartTime == 0L) return false;
        long elapsed = System.currentTimeMillis() - shutterStartTime;
        return elapsed < SHUTTER_DURATION_MS;
    }
    
    /**
     * Get the shutter animation progress (0.0 to 1.0)
     * 0.0-0.5: shrinking
     * 0.5-1.0: expanding back
     * 1.0: done
     */
    public static float getShutterProgress() {
        // A start time of 0 means no shutter has fired yet, so this reports the finished state.
        if (shutterStartTime == 0L) return 1.0f;
        long elapsed = System.currentTimeMillis() - shutterStartTime;
        // For example, 75 ms into the 150 ms animation gives 0.5, the point where shrinking turns
        // to expanding.
        return Math.min(1.0f, (float) elapsed / SHUTTER_DURATION_MS);
    }
    
    /**
     * Trigger the shutter effect (call this when taking a photo)
     */
    public static void triggerShutterEffect() {
        shutterStartTime = System.currentTimeMillis();
    }
    
    public static void setOverlaySuppressed(boolean suppressed) {
        overlaySuppressed = suppressed;
    }
    
    public static boolean isOverlaySuppressed() {
        return overlaySuppressed;
    }

    public static void enforceFirstPersonView() {
        class_310 client = class_310.method_1551();
        if (client.field_1690 == null) {
            return;
        }

        // tick calls this every frame, so the original type is captured only once per forced
        // session. Without this guard, the second call would record first person and restoring
        // would never return the player's own view.
        if (!forcedFirstPerson) {
            previousCameraType = client.field_1690.method_31044();
            forcedFirstPerson = true;
        }

        if (client.field_1690.method_31044() != class_5498.field_26664) {
            client.field_1690.method_31043(class_5498.field_26664);
        }
    }

    private static void restorePreviousCameraType() {
        // Skips the restore when nothing was forced, so calling setActive(false) while already
        // inactive leaves the player's current view alone.
        if (!forcedFirstPerson) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1690 != null) {
            client.field_1690.method_31043(previousCameraType);
        }

        forcedFirstPerson = false;
        previousCameraType = class_5498.field_26664;
    }
}
