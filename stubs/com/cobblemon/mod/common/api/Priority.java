// Stand-in for Cobblemon's event Priority.
package com.cobblemon.mod.common.api;

// Declaration order is the order listeners run in.
public enum Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
