// Stand-in for Cobblemon's PlayerBattleActor.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import net.minecraft.class_3222;

public class PlayerBattleActor extends BattleActor implements EntityBackedBattleActor<class_3222> {
    private final class_3222 player;

    /**
     * Fixed player; Cobblemon's version looks it up by UUID and may return null.
     */
    public PlayerBattleActor(class_3222 player) {
        super(ActorType.PLAYER);
        this.player = player;
    }

    @Override
    public class_3222 getEntity() {
        return player;
    }
}
