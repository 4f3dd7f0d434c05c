package cobblemon.snap.client;

import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.network.TakePhotoPacket;
import cobblemon.snap.registry.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3417;

public class CameraInputHandler {
    
    /**
     * Returns true when the scroll is consumed; while the camera is inactive it returns false so
     * normal scrolling still happens. A zero delta is consumed without changing zoom.
     */
    public static boolean onMouseScroll(double delta) {
        if (!CameraState.isActive()) return false;
        
        if (delta > 0) {
            CameraState.zoomIn();
        } else if (delta < 0) {
            CameraState.zoomOut();
        }
        return true; // Consume the scroll event
    }
    
    /**
     * Returns true to consume the attack input whenever camera mode stays active, even during
     * cooldown, so a click never falls through to a normal attack.
     */
    public static boolean onAttackKey() {
        if (!CameraState.isActive()) return false;
        
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        
        // Double-check we're still holding the camera
        if (!isHoldingCamera()) {
            // Leaving camera mode here also restores the earlier view and resets zoom to 1.0, and
            // the click is not consumed.
            CameraState.setActive(false);
            return false;
        }
        
        // If still on cooldown, just consume the input (do nothing)
        if (!CameraState.canTakePhoto()) {
            return true;
        }
        
        // Take photo!
        takePhoto();
        return true;
    }
    
    /**
     * Using the item while in camera mode only exits; the input is consumed so the item's own use
     * does not also run.
     */
    public static boolean onUseKey() {
        if (!CameraState.isActive()) return false;
        
        CameraState.setActive(false);
        return true;
    }
    
    public static void toggleCameraMode() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        
        if (CameraState.isActive()) {
            // Turn off
            CameraState.setActive(false);
            mc.field_1724.method_5783(class_3417.field_26973, 0.5f, 1.0f);
        } else {
            // Turn on
            CameraState.setActive(true);
            mc.field_1724.method_5783(class_3417.field_26972, 0.5f, 1.0f);
        }
    }
    
    @Deprecated
    public static void enterCameraMode() {
        // Delegates to the toggle
        toggleCameraMode();
    }
    
    /**
     * The screenshot helper advances every tick even when camera mode is off, so a capture started
     * just before exiting can still finish.
     */
    public static void tick() {
        // Advance any pending screenshot capture
        ScreenshotHelper.tick();
        
        if (!CameraState.isActive()) return;
        // Forced every tick so a perspective change while active is undone straight away.
        CameraState.enforceFirstPersonView();
        
        // Check if still holding camera (for when item is dropped or switched)
        if (!isHoldingCamera()) {
            CameraState.setActive(false);
        }
    }
    
    /**
     * Either hand counts; losing the camera from both hands ends camera mode on the next tick.
     */
    private static boolean isHoldingCamera() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        
        class_1799 mainHand = mc.field_1724.method_5998(class_1268.field_5808);
        class_1799 offHand = mc.field_1724.method_5998(class_1268.field_5810);
        
        return mainHand.method_7909() == ModItems.CAMERA.get() ||
               offHand.method_7909() == ModItems.CAMERA.get();
    }
    
    /**
     * Order matters: the cooldown and shutter clocks start before the capture is primed, and the
     * packet carries the zoom read at this moment.
     */
    private static void takePhoto() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        
        // Mark this photo time
        CameraState.markPhotoTaken();
        
        // Shutter sound
        mc.field_1724.method_5783(class_3417.field_14962, 1.0f, 1.2f);
        
        // Prime for screenshot capture
        ScreenshotHelper.primeForCapture();
        
        // Notify the server with the current zoom level
        if (ModNetworking.HANDLER != null) {
            ModNetworking.HANDLER.sendToServer(new TakePhotoPacket(CameraState.getZoomLevel()));
        }
    }
}
