package cobblemon.snap.network;

/**
 * One task's progress as sent to the client inside the tasks sync.
 */
public record TaskProgressData(
        String taskId,
        int progress,
        boolean completed,
        boolean rewardClaimed
) {}
