// Stand-in for Cobblemon's CobblemonConfig.
package com.cobblemon.mod.common.config;

public class CobblemonConfig {
    // Shiny rate is a 1-in-N denominator, as in Cobblemon's default config.
    private float shinyRate = 8192f;

    public float getShinyRate() {
        return shinyRate;
    }

    // Host: lets an example or test change the base odds.
    public void setShinyRate(float shinyRate) {
        this.shinyRate = shinyRate;
    }
}
