/*
 * Describes one task without holding any player progress: an id that keys progress and requests,
 * display text, the trigger that decides which events add progress, and the reward paid on claim.
 * Fields are final and set once in the constructor.
 */
package cobblemon.snap.tasks;

/**
 * A task: what triggers its progress and what completing it pays.
 */
public class TaskDefinition {
    private final String id;
    private final String title;
    private final String description;
    private final TaskTrigger trigger;
    private final TaskReward reward;

    public TaskDefinition(String id, String title, String description, TaskTrigger trigger, TaskReward reward) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.trigger = trigger;
        this.reward = reward;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TaskTrigger getTrigger() {
        return trigger;
    }

    public TaskReward getReward() {
        return reward;
    }
}
