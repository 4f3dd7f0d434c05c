/*
 * Holds one player's mutable state for one task: a progress count, a completed flag and a
 * reward-claimed flag. Completion is not derived from progress, so callers must call markCompleted
 * themselves. After that, canClaimReward stays true until markRewardClaimed is called. reset
 * returns all three values to their starting state.
 */
package cobblemon.snap.tasks;

import java.util.Objects;

/**
 * Tracks a player's progress on a specific task.
 */
public class TaskProgress {
    private final String taskId;
    private int progress;
    private boolean completed;
    private boolean rewardClaimed;

    public TaskProgress(String taskId) {
        this(taskId, 0, false, false);
    }

    public TaskProgress(String taskId, int progress, boolean completed, boolean rewardClaimed) {
        this.taskId = Objects.requireNonNull(taskId, "taskId");
        // Negative progress is clamped to zero, e.g. -3 becomes 0.
        this.progress = Math.max(0, progress);
        this.completed = completed;
        this.rewardClaimed = rewardClaimed;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isRewardClaimed() {
        return rewardClaimed;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, progress);
    }

    public void incrementProgress(int amount) {
        // Zero or negative increments are ignored, so progress never decreases through this
        // method.
        if (amount > 0) {
            this.progress += amount;
        }
    }

    public void markCompleted() {
        this.completed = true;
    }

    public void markRewardClaimed() {
        this.rewardClaimed = true;
    }

    public void reset() {
        this.progress = 0;
        this.completed = false;
        this.rewardClaimed = false;
    }

    public boolean canClaimReward() {
        return completed && !rewardClaimed;
    }
}
