package cobblemon.snap.mixin;

import cobblemon.snap.client.CameraInputHandler;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Using an item while in camera mode leaves camera mode instead.
 */
@Mixin(class_310.class)
public class MinecraftClientMixin {
    @Inject(method = "method_1583", at = @At("HEAD"), cancellable = true)
    private void cobblemonSnap$onItemUse(CallbackInfo ci) {
        if (CameraInputHandler.onUseKey()) {
            ci.cancel();
        }
    }
}
