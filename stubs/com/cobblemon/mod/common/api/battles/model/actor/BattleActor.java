// Stand-in for Cobblemon's BattleActor.
package com.cobblemon.mod.common.api.battles.model.actor;

// One side's participant in a battle; subclasses fix what kind it is.
public abstract class BattleActor {
    private final ActorType type;

    protected BattleActor(ActorType type) {
        this.type = type;
    }

    public ActorType getType() {
        return type;
    }
}
