package architectury_inject_cobblemon_snap_common_8ad7326f91ac48a1a001aeaeb78ffbdb_edf59aeb844ccf4c7ae5272ad5cdb9b743455710971c51cbc263ee602dd659c6cobblemon_snapcommon113devjar;

public final class PlatformMethods {
    /**
     * Returns the current platform, e.g. {@code fabric}.
     *
     * @return The current platform id.
     */
    public static String getCurrentTarget() {
        // Fixed at this value; every caller sees the same id regardless of the environment it runs
        // in.
        return "fabric";
    }
}
