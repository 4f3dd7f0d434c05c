package cobblemon.snap.storage;

import cobblemon.snap.data.PlayerSnapData;

/**
 * Outcome of a backend read. data is only set for FOUND; revision is -1 unless FOUND.
 */
public record PlayerDataLoadResult(Status status, PlayerSnapData data, long revision) {

    public enum Status {
        FOUND,
        NOT_FOUND,
        ERROR
    }

    /**
     * revision is what the backend stored; the next savePlayerData for this player passes it back
     * as expectedRevision.
     */
    public static PlayerDataLoadResult found(PlayerSnapData data, long revision) {
        return new PlayerDataLoadResult(Status.FOUND, data, revision);
    }

    public static PlayerDataLoadResult notFound() {
        return new PlayerDataLoadResult(Status.NOT_FOUND, null, -1L);
    }

    public static PlayerDataLoadResult error() {
        return new PlayerDataLoadResult(Status.ERROR, null, -1L);
    }
}
