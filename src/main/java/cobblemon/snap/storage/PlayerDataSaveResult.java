package cobblemon.snap.storage;

/**
 * Outcome of a backend write. SUCCESS carries the new revision, CONFLICT the stored one (-1 when
 * no row exists), ERROR -1.
 */
public record PlayerDataSaveResult(Status status, long revision) {

    public enum Status {
        SUCCESS,
        CONFLICT,
        ERROR
    }

    public static PlayerDataSaveResult success(long revision) {
        return new PlayerDataSaveResult(Status.SUCCESS, revision);
    }

    /**
     * storedRevision is the backend's current value, so a caller can see how its expectedRevision
     * differs from what is stored.
     */
    public static PlayerDataSaveResult conflict(long storedRevision) {
        return new PlayerDataSaveResult(Status.CONFLICT, storedRevision);
    }

    public static PlayerDataSaveResult error() {
        return new PlayerDataSaveResult(Status.ERROR, -1L);
    }
}
