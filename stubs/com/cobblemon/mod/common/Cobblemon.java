// Stand-in for Cobblemon's Cobblemon main object.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.config.CobblemonConfig;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    // The Cobblemon item ids the mod's built-in task rewards hand out; registering them lets rewards resolve.
    private static final String[] REWARD_ITEM_PATHS = {
        "ability_capsule", "ability_patch", "bottle_cap", "calcium", "carbos", "choice_band",
        "choice_scarf", "choice_specs", "exp_candy_s", "exp_candy_m", "exp_candy_l", "exp_candy_xl",
        "fire_stone", "friend_ball", "gold_bottle_cap", "great_ball", "hp_up", "iron", "leaf_stone",
        "link_cable", "lucky_egg", "master_ball", "miracle_seed", "moon_stone", "poke_ball", "pp_max",
        "pp_up", "protein", "quick_ball", "rare_candy", "shiny_charm", "thunder_stone", "ultra_ball",
        "water_stone", "zinc"
    };

    private final CobblemonConfig config = new CobblemonConfig();

    private Cobblemon() {
    }

    public CobblemonConfig getConfig() {
        return config;
    }

    public void initialize() {
        for (String path : REWARD_ITEM_PATHS) {
            class_2960 id = class_2960.method_60655("cobblemon", path);
            // Skipped when already there, so a second initialize does not trip the duplicate-id check.
            if (class_7923.field_41178.method_17966(id).isEmpty()) {
                class_2378.method_10230(class_7923.field_41178, id, new class_1792(new class_1792.class_1793()));
            }
        }
    }
}
