// Stand-in for Cobblemon's PoseType.
package com.cobblemon.mod.common.entity;

public enum PoseType {
    STAND, WALK, SLEEP, HOVER, FLY, SWIM, FLOAT, PROFILE, PORTRAIT, NONE
}
