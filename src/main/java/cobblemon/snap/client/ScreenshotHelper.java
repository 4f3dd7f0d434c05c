/*
 * Takes photos one at a time, a few ticks after they are requested, and manages the saved photo
 * files. primeForCapture and capturePhoto both suppress the CameraState overlay and set field_1842
 * on mc.field_1690 to true. The earlier value is saved once in previousHideGui so it can be put
 * back later. tick must be called repeatedly: if nothing is queued it counts down primeCancelTicks
 * to undo the priming, otherwise it waits out pendingDelayTicks, runs performCapture, restores the
 * saved state and runs the callback. Photos are PNGs named by UUID in PHOTOS_FOLDER under
 * mc.field_1697, which getPhotoFile, loadPhoto and deletePhotoFile resolve the same way.
 */
package cobblemon.snap.client;

import cobblemon.snap.CobblemonSnap;

import java.io.File;
import java.util.UUID;

public class ScreenshotHelper {
    /**
     * Resolved against mc.field_1697 in both performCapture and getPhotoFile, so the writer and
     * the readers always agree on the location.
     */
    private static final String PHOTOS_FOLDER = "cobblemon_snap_photos";
    /**
     * A null value means no capture is queued, and tick uses it as its main gate; only one capture
     * can be pending at a time.
     */
    private static UUID pendingPhotoId = null;
    private static Runnable pendingOnComplete = null;
    private static int pendingDelayTicks = 0;
    /**
     * forcedHideGui tells whether this class changed field_1842; previousHideGui is only
     * meaningful while it is true, so restoring puts back the player's own setting rather than a
     * fixed false.
     */
    private static boolean forcedHideGui = false;
    private static boolean previousHideGui = false;
    /**
     * Counts down only while no capture is pending; capturePhoto zeroes it so the timeout cannot
     * restore state under a queued capture.
     */
    private static int primeCancelTicks = 0;

    public static void primeForCapture() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Without this guard a second prime would save the already-forced true value into
        // previousHideGui, and the restore would then leave field_1842 stuck on true.
        if (!forcedHideGui && mc.field_1690 != null) {
            previousHideGui = mc.field_1690.field_1842;
            mc.field_1690.field_1842 = true;
            forcedHideGui = true;
        }

        // Suppress the overlay ahead of the capture so it isn't visible.
        CameraState.setOverlaySuppressed(true);
        // If the player declines/cancels before capture is queued, we still need to
        // unwind this state after a few ticks to avoid hiding HUD/overlay forever.
        primeCancelTicks = 4;
    }

    public static void capturePhoto(UUID photoId) {
        capturePhoto(photoId, null);
    }

    /**
     * Replaces any capture and callback already pending.
     */
    public static void capturePhoto(UUID photoId, Runnable onComplete) {
        CobblemonSnap.LOGGER.info("SNAP: Queued capturePhoto for {}", photoId);
        pendingPhotoId = photoId;
        pendingOnComplete = onComplete;
        primeCancelTicks = 0;
        // Delay 2 ticks so HUD has a chance to disappear before we sample the framebuffer.
        pendingDelayTicks = 2;
        CameraState.setOverlaySuppressed(true);

        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Repeats the priming guard so a capture queued without primeForCapture still hides
        // field_1842 and saves the prior value once.
        if (!forcedHideGui && mc.field_1690 != null) {
            previousHideGui = mc.field_1690.field_1842;
            mc.field_1690.field_1842 = true;
            forcedHideGui = true;
        }
    }

    /**
     * With a delay of 2, the first two calls decrement to 1 and then 0, and the third call
     * performs the capture.
     */
    public static void tick() {
        if (pendingPhotoId == null) {
            // Priming that is never followed by capturePhoto is undone on the fourth idle tick.
            if (primeCancelTicks > 0) {
                primeCancelTicks--;
                if (primeCancelTicks <= 0) {
                    CameraState.setOverlaySuppressed(false);
                    net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                    if (forcedHideGui && mc.field_1690 != null) {
                        mc.field_1690.field_1842 = previousHideGui;
                    }
                    forcedHideGui = false;
                }
            }
            return;
        }
        if (pendingDelayTicks > 0) {
            pendingDelayTicks--;
            return;
        }

        // The pending fields are cleared before the capture, so a callback that queues another
        // photo is not wiped out.
        UUID photoId = pendingPhotoId;
        Runnable onComplete = pendingOnComplete;
        pendingPhotoId = null;
        pendingOnComplete = null;
        pendingDelayTicks = 0;

        try {
            performCapture(photoId);
        } finally {
            CameraState.setOverlaySuppressed(false);
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            if (forcedHideGui && mc.field_1690 != null) {
                mc.field_1690.field_1842 = previousHideGui;
            }
            forcedHideGui = false;
            // Runs whether or not a file was written, because performCapture logs failures without
            // rethrowing; callers can check hasPhotoFile.
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }
    
    private static void performCapture(UUID photoId) {
        CobblemonSnap.LOGGER.info("SNAP: capturePhoto called for {}", photoId);
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        
        // Get or create photos directory
        File photosDir = new File(mc.field_1697, PHOTOS_FOLDER);
        if (!photosDir.exists()) {
            CobblemonSnap.LOGGER.info("SNAP: Creating photos directory at {}", photosDir.getAbsolutePath());
            photosDir.mkdirs();
        }
        
        String filename = photoId.toString() + ".png";
        File targetFile = new File(photosDir, filename);
        
        try {
            // Capture framebuffer
            net.minecraft.class_276 framebuffer = mc.method_1522();
            int fbWidth = framebuffer.field_1482;
            int fbHeight = framebuffer.field_1481;
            
            // Calculate crop dimensions (center 60%)
            float cropPercent = 0.6f;
            // The float-to-int cast truncates. For example, 1920x1080 gives a 1152x648 crop at
            // offset (384, 216).
            int cropWidth = (int)(fbWidth * cropPercent);
            int cropHeight = (int)(fbHeight * cropPercent);
            int cropX = (fbWidth - cropWidth) / 2;
            int cropY = (fbHeight - cropHeight) / 2;
            
            CobblemonSnap.LOGGER.info("SNAP: Capturing cropped screenshot {}x{} from center of {}x{}", 
                cropWidth, cropHeight, fbWidth, fbHeight);
            
            // Capture the full screenshot as an NativeImage
            net.minecraft.class_1011 fullImage = net.minecraft.class_318.method_1663(framebuffer);
            
            // Create a new image for the cropped portion
            net.minecraft.class_1011 croppedImage = new net.minecraft.class_1011(cropWidth, cropHeight, false);
            
            // Copy pixels from the center crop region
            for (int y = 0; y < cropHeight; y++) {
                for (int x = 0; x < cropWidth; x++) {
                    // Reads at the crop offset and writes at the origin; the crop always fits
                    // because cropX + cropWidth cannot exceed fbWidth.
                    int pixel = fullImage.method_4315(cropX + x, cropY + y);
                    croppedImage.method_4305(x, y, pixel);
                }
            }
            
            // Close the full image to free memory
            fullImage.close();
            
            // Write the cropped image to file
            croppedImage.method_4325(targetFile);
            croppedImage.close();
            
            // The file length is read after the write, so the log shows the size actually on disk.
            CobblemonSnap.LOGGER.info("SNAP: Cropped screenshot saved to {} (size: {} bytes)", 
                targetFile.getAbsolutePath(), targetFile.length());
        } catch (Exception e) {
            CobblemonSnap.LOGGER.error("SNAP: Failed to capture photo", e);
        }
    }
    
    /**
     * Returns null rather than a File for a missing path, which the other lookups rely on.
     */
    public static File getPhotoFile(UUID photoId) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        File photosDir = new File(mc.field_1697, PHOTOS_FOLDER);
        File photoFile = new File(photosDir, photoId.toString() + ".png");
        return photoFile.exists() ? photoFile : null;
    }
    
    public static boolean hasPhotoFile(UUID photoId) {
        return getPhotoFile(photoId) != null;
    }
    
    /**
     * Returns null both when no file exists and when decoding fails.
     */
    public static net.minecraft.class_1011 loadPhoto(UUID photoId) {
        File photoFile = getPhotoFile(photoId);
        if (photoFile == null) return null;
        
        try {
            return net.minecraft.class_1011.method_4309(new java.io.FileInputStream(photoFile));
        } catch (Exception e) {
            CobblemonSnap.LOGGER.error("SNAP: Failed to load photo {}", photoId, e);
            return null;
        }
    }
    
    /**
     * Deletes the PNG file for a photo.
     * 
     * @param photoId The UUID of the photo to delete
     * @return true if deleted successfully, false otherwise
     */
    public static boolean deletePhotoFile(UUID photoId) {
        File photoFile = getPhotoFile(photoId);
        if (photoFile == null) {
            CobblemonSnap.LOGGER.warn("SNAP: Cannot delete photo {} - file not found", photoId);
            return false;
        }
        
        try {
            // The texture cache entry is cleared only when the file was actually removed.
            boolean deleted = photoFile.delete();
            if (deleted) {
                CobblemonSnap.LOGGER.info("SNAP: Deleted photo file {}", photoId);
                // Also clear from texture cache
                PhotoTextureManager.clearPhotoTexture(photoId);
            } else {
                CobblemonSnap.LOGGER.warn("SNAP: Failed to delete photo file {}", photoId);
            }
            return deleted;
        } catch (Exception e) {
            CobblemonSnap.LOGGER.error("SNAP: Error deleting photo file {}", photoId, e);
            return false;
        }
    }
}
