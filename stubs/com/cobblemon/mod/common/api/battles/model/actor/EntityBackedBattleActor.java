// Stand-in for Cobblemon's EntityBackedBattleActor.
package com.cobblemon.mod.common.api.battles.model.actor;

import net.minecraft.class_1309;

// An actor that is represented in the world by a living entity.
public interface EntityBackedBattleActor<T extends class_1309> {
    T getEntity();
}
