package cobblemon.snap.mixin;

import cobblemon.snap.client.CameraInputHandler;

import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The wheel zooms the camera; Fabric has no scroll event. Screens keep their own scrolling.
 */
@Mixin(class_312.class)
public class MouseMixin {
    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void cobblemonSnap$onMouseScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (class_310.method_1551().field_1755 == null && CameraInputHandler.onMouseScroll(vertical)) {
            ci.cancel();
        }
    }
}
