package cobblemon.snap.client;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class CameraOverlay {
    
    private static final class_2960 VIEWFINDER_TEXTURE = 
        class_2960.method_60655("cobblemon_snap", "textures/gui/viewfinder.png");
    
    /**
     * Order of the draw calls is back to front; the vignette goes first so later elements sit on
     * top of it.
     */
    public static void render(class_332 graphics, float partialTick) {
        if (!CameraState.isActive()) return;
        
        // Hide overlay during screenshot to keep image clean
        if (CameraState.isOverlaySuppressed()) return;
        
        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        
        // Render scope vignette - wide enough to separate sides from center
        renderVignette(graphics, screenWidth, screenHeight);
        
        // Render viewfinder frame
        renderViewfinderFrame(graphics, screenWidth, screenHeight);
        
        // Render Pokeball crosshair
        renderPokeball(graphics, screenWidth, screenHeight, partialTick);
        
        // Render zoom indicator
        renderZoomIndicator(graphics, screenWidth, screenHeight);
        
        // Render cooldown indicator
        renderCooldownIndicator(graphics, screenWidth, screenHeight);
        
        // Render keybind hints
        renderControlsHint(graphics, screenWidth, screenHeight);
    }
    
    private static void renderVignette(class_332 graphics, int width, int height) {
        // Scope feel: much wider horizontal vignettes to keep the center clear
        final int vignetteH = 90; // horizontal vignette width
        final int vignetteV = 55; // vertical vignette height
        final int alpha = 220;    // darker edges

        // Top and bottom darkness
        graphics.method_25294(0, 0, width, vignetteV, alpha << 24);
        graphics.method_25294(0, height - vignetteV, width, height, alpha << 24);

        // Side darkness (wider to avoid dark-looking center)
        graphics.method_25294(0, vignetteV, vignetteH, height - vignetteV, alpha << 24);
        graphics.method_25294(width - vignetteH, vignetteV, width, height - vignetteV, alpha << 24);
    }
    
    private static void renderViewfinderFrame(class_332 graphics, int width, int height) {
        int frameColor = 0x80FFFFFF; // Semi-transparent white (50%)
        int frameThickness = 2;
        
        // Calculate the viewfinder bounds from the smaller screen dimension
        int viewWidth = Math.min(width - 80, height - 80);
        int viewHeight = viewWidth * 3 / 4; // 4:3 aspect ratio
        int left = (width - viewWidth) / 2;
        int top = (height - viewHeight) / 2;
        int right = left + viewWidth;
        int bottom = top + viewHeight;
        
        // Corners move inward and brackets shrink as zoom increases
        float zoom = CameraState.getZoomLevel();
        // zoom is never below 1.0, so this stays in (0, 1]. Example: at 4.0x brackets are 7 px and
        // the inset is 60 px; at 1.0x they are 30 px with no inset.
        float scaleMultiplier = 1.0f / zoom; // Invert for corner inset
        int bracketSize = (int)(30 * scaleMultiplier);
        int bracketOffset = (int)(80 * (1 - scaleMultiplier)); // How much to inset corners
        
        // Top-left corner
        graphics.method_25294(left + bracketOffset, top + bracketOffset, 
            left + bracketOffset + bracketSize, top + bracketOffset + frameThickness, frameColor);
        graphics.method_25294(left + bracketOffset, top + bracketOffset, 
            left + bracketOffset + frameThickness, top + bracketOffset + bracketSize, frameColor);
        
        // Top-right corner
        graphics.method_25294(right - bracketOffset - bracketSize, top + bracketOffset, 
            right - bracketOffset, top + bracketOffset + frameThickness, frameColor);
        graphics.method_25294(right - bracketOffset - frameThickness, top + bracketOffset, 
            right - bracketOffset, top + bracketOffset + bracketSize, frameColor);
        
        // Bottom-left corner
        graphics.method_25294(left + bracketOffset, bottom - bracketOffset - frameThickness, 
            left + bracketOffset + bracketSize, bottom - bracketOffset, frameColor);
        graphics.method_25294(left + bracketOffset, bottom - bracketOffset - bracketSize, 
            left + bracketOffset + frameThickness, bottom - bracketOffset, frameColor);
        
        // Bottom-right corner
        graphics.method_25294(right - bracketOffset - bracketSize, bottom - bracketOffset - frameThickness, 
            right - bracketOffset, bottom - bracketOffset, frameColor);
        graphics.method_25294(right - bracketOffset - frameThickness, bottom - bracketOffset - bracketSize, 
            right - bracketOffset, bottom - bracketOffset, frameColor);
    }
    
    private static void renderPokeball(class_332 graphics, int width, int height, float partialTick) {
        int centerX = width / 2 + 1; // Offset right by 1 pixel
        int centerY = height / 2 + 1; // Offset down by 1 pixel
        int size = 20; // Base bracket size
        
        // Animate shutter effect (shrink then expand)
        float shutterProgress = CameraState.getShutterProgress();
        if (shutterProgress < 1.0f) {
            // Shutter is active - scale down then back up
            float scale = 1.0f;
            // Scale falls linearly from 1.0 to 0.8 over the first half, then rises back to 1.0.
            // Example: progress 0.25 gives 0.9, so size 20 becomes 18.
            if (shutterProgress < 0.5f) {
                // First half: scale down to 80%
                scale = 1.0f - (shutterProgress * 0.4f);
            } else {
                // Second half: scale back up to 100%
                scale = 0.8f + ((shutterProgress - 0.5f) * 0.4f);
            }
            size = (int)(size * scale);
        }
        
        // Colors
        int redTop = 0x80AA3333;      // Red at 50%
        int whiteBottom = 0x80DDDDDD; // Light gray at 50%
        int centerColor = 0x80FFFFFF; // White center at 50%
        int lineColor = 0x80CCCCCC;   // Gray lines at 50%
        int bracketThickness = 2;
        int bracketLen = 8;
        
        // Horizontal shooting guide
        int lineLength = size + 15; // Extended lines
        int lineThickness = 2;
        int lineGap = 5; // Gap for scope effect
        graphics.method_25294(centerX - lineLength, centerY - lineThickness/2, 
            centerX - lineGap, centerY + lineThickness/2, lineColor);
        graphics.method_25294(centerX + lineGap, centerY - lineThickness/2, 
            centerX + lineLength, centerY + lineThickness/2, lineColor);
        
        // Draw corner brackets on top half (red)
        graphics.method_25294(centerX - size, centerY - size + 2, 
            centerX - size + bracketLen, centerY - size + 2 + bracketThickness, redTop);
        graphics.method_25294(centerX - size, centerY - size + 2, 
            centerX - size + bracketThickness, centerY - size + 2 + bracketLen, redTop);
        graphics.method_25294(centerX + size - bracketLen, centerY - size + 2, 
            centerX + size, centerY - size + 2 + bracketThickness, redTop);
        graphics.method_25294(centerX + size - bracketThickness, centerY - size + 2, 
            centerX + size, centerY - size + 2 + bracketLen, redTop);
        
        // Draw corner brackets on bottom half (white)
        graphics.method_25294(centerX - size, centerY + size - 2 - bracketThickness, 
            centerX - size + bracketLen, centerY + size - 2, whiteBottom);
        graphics.method_25294(centerX - size, centerY + size - 2 - bracketLen, 
            centerX - size + bracketThickness, centerY + size - 2, whiteBottom);
        graphics.method_25294(centerX + size - bracketLen, centerY + size - 2 - bracketThickness, 
            centerX + size, centerY + size - 2, whiteBottom);
        graphics.method_25294(centerX + size - bracketThickness, centerY + size - 2 - bracketLen, 
            centerX + size, centerY + size - 2, whiteBottom);
        
        // Draw center button
        int buttonSize = 3;
        if (shutterProgress < 1.0f) {
            // Shutter active - red dot that fades
            if (shutterProgress < 0.5f) {
                // Show bright red
                int redButton = 0xFFFF0000;
                graphics.method_25294(centerX - buttonSize, centerY - buttonSize, 
                    centerX + buttonSize, centerY + buttonSize, redButton);
            } else {
                // Fade out red
                int alpha = (int)((1.0f - ((shutterProgress - 0.5f) * 2.0f)) * 255);
                int redButton = (alpha << 24) | 0xFF0000;
                graphics.method_25294(centerX - buttonSize, centerY - buttonSize, 
                    centerX + buttonSize, centerY + buttonSize, redButton);
            }
        } else {
            // Normal state - white button
            graphics.method_25294(centerX - buttonSize, centerY - buttonSize, 
                centerX + buttonSize, centerY + buttonSize, centerColor);
        }
    }
    
    private static void renderZoomIndicator(class_332 graphics, int width, int height) {
        class_310 mc = class_310.method_1551();
        float zoom = CameraState.getZoomLevel();
        
        String zoomText = String.format("%.1fx", zoom);
        int textWidth = mc.field_1772.method_1727(zoomText);
        
        // Position in top right
        int x = width - textWidth - 15;
        int y = 50;
        
        // Draw background
        graphics.method_25294(x - 5, y - 3, x + textWidth + 5, y + 12, 0x80000000);
        
        // Draw text
        graphics.method_51433(mc.field_1772, zoomText, x, y, 0xFFFFFF, true);
        
        // Draw zoom bar
        int barWidth = 60;
        int barHeight = 4;
        int barX = width - barWidth - 15;
        int barY = y + 18;
        
        // Background
        graphics.method_25294(barX, barY, barX + barWidth, barY + barHeight, 0x80FFFFFF);
        
        // Filled portion
        float zoomPercent = (zoom - CameraState.getMinZoom()) / (CameraState.getMaxZoom() - CameraState.getMinZoom());
        int fillWidth = (int)(barWidth * zoomPercent);
        graphics.method_25294(barX, barY, barX + fillWidth, barY + barHeight, 0xFFFFFF55);
    }
    
    private static void renderCooldownIndicator(class_332 graphics, int width, int height) {
        // Only show once the short display delay has passed
        if (!CameraState.shouldShowRecharging()) return;
        
        float progress = CameraState.getCooldownProgress();
        if (progress >= 1.0f) return; // Fully charged, don't show
        
        class_310 mc = class_310.method_1551();
        
        // Position below crosshair
        int centerX = width / 2;
        int y = height / 2 + 50;
        
        // Progress bar dimensions
        int barWidth = 100;
        int barHeight = 6;
        int barX = centerX - barWidth / 2;
        
        // Background
        graphics.method_25294(barX - 1, y - 1, barX + barWidth + 1, y + barHeight + 1, 0x80000000);
        
        // Gradient from red -> orange -> yellow -> green based on progress
        int fillColor;
        if (progress < 0.25f) {
            // Solid red (0-25%)
            fillColor = 0xFFFF0000;
        } else if (progress < 0.5f) {
            // Red to orange (25-50%)
            float t = (progress - 0.25f) / 0.25f;
            int r = 255;
            int g = (int)(165 * t);
            fillColor = 0xFF000000 | (r << 16) | (g << 8);
        } else if (progress < 0.75f) {
            // Orange to yellow (50-75%)
            float t = (progress - 0.5f) / 0.25f;
            int r = 255;
            int g = (int)(165 + 90 * t);
            fillColor = 0xFF000000 | (r << 16) | (g << 8);
        } else {
            // Yellow to green (75-100%)
            float t = (progress - 0.75f) / 0.25f;
            int r = (int)(255 * (1.0f - t));
            int g = 255;
            fillColor = 0xFF000000 | (r << 16) | (g << 8);
        }
        
        // Filled portion
        int fillWidth = (int)(barWidth * progress);
        graphics.method_25294(barX, y, barX + fillWidth, y + barHeight, fillColor);
        
        // "Recharging..." text
        String text = "Recharging...";
        int textWidth = mc.field_1772.method_1727(text);
        graphics.method_51433(mc.field_1772, text, centerX - textWidth / 2, y + barHeight + 4, 0xFFAAAA, true);
    }
    
    private static void renderControlsHint(class_332 graphics, int width, int height) {
        class_310 mc = class_310.method_1551();
        
        // Draw in bottom left corner
        String[] hints = {
            "Scroll - Zoom",
            "Left Click - Take Photo",
            "Right Click - Exit"
        };
        
        // Starts high enough that the last hint ends 15 px above the bottom, each line taking 12
        // px.
        int y = height - 15 - (hints.length * 12);
        for (String hint : hints) {
            graphics.method_51433(mc.field_1772, hint, 10, y, 0xAAAAAA, true);
            y += 12;
        }
    }
    
    /**
     * Modify FOV for zoom effect.
     */
    public static double modifyFov(double fov) {
        if (!CameraState.isActive()) return fov;
        return fov / CameraState.getZoomLevel();
    }
}
