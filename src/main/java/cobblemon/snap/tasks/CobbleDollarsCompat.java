/*
 * Credits CobbleDollars to a player through reflection, so this code runs whether or not that mod
 * is present. init looks up the player interface and its balance getter and setter once, then
 * caches them in static fields. isAvailable and addCobbleDollars both call init first.
 * addCobbleDollars reads the current balance, adds the amount and writes the sum back; when
 * anything fails it returns false instead of throwing.
 */
package cobblemon.snap.tasks;

import java.lang.reflect.Method;
import java.math.BigInteger;

import net.minecraft.class_3222;

public final class CobbleDollarsCompat {
    private static final String PLAYER_INTERFACE = "fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer";
    private static boolean initialized = false;
    private static boolean available = false;
    private static Class<?> cobbleDollarsPlayerClass;
    private static Method getBalanceMethod;
    private static Method setBalanceMethod;

    private CobbleDollarsCompat() {
    }

    private static void init() {
        if (initialized) {
            return;
        }
        // Set before the lookup, so a lookup that fails is not retried on later calls.
        initialized = true;
        try {
            cobbleDollarsPlayerClass = Class.forName(PLAYER_INTERFACE);
            getBalanceMethod = cobbleDollarsPlayerClass.getMethod("cobbleDollars$getCobbleDollars");
            setBalanceMethod = cobbleDollarsPlayerClass.getMethod("cobbleDollars$setCobbleDollars", BigInteger.class);
            available = true;
        } catch (Throwable ignored) {
            available = false;
            cobbleDollarsPlayerClass = null;
            getBalanceMethod = null;
            setBalanceMethod = null;
        }
    }

    public static boolean isAvailable() {
        init();
        return available;
    }

    public static boolean addCobbleDollars(class_3222 player, BigInteger amount) {
        // Zero or negative amounts are rejected before any lookup, e.g. -5 returns false and the
        // balance is untouched.
        if (player == null || amount == null || amount.signum() <= 0) {
            return false;
        }
        init();
        if (!available || cobbleDollarsPlayerClass == null) {
            return false;
        }
        // A player that does not implement the looked-up interface has no balance to change.
        if (!cobbleDollarsPlayerClass.isInstance(player)) {
            return false;
        }
        try {
            BigInteger current = (BigInteger) getBalanceMethod.invoke(player);
            // A balance of 100 plus an amount of 25 gives 125, which is passed to the setter.
            BigInteger next = current.add(amount);
            setBalanceMethod.invoke(player, next);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
