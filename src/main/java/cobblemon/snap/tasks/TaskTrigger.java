package cobblemon.snap.tasks;

/**
 * Defines when a task should be triggered/completed.
 */
public class TaskTrigger {
    private final TaskTriggerType type;
    private final String target; // species name, label name, item ID, etc.
    private final int amount;
    /**
     * Separate from target so COLLECT_ITEM tasks can carry the item ID independently.
     */
    private final String itemId; // For COLLECT_ITEM tasks

    /**
     * No null or range checks; callers must supply a type, and amount is used as given.
     */
    public TaskTrigger(TaskTriggerType type, String target, int amount, String itemId) {
        this.type = type;
        this.target = target;
        this.amount = amount;
        this.itemId = itemId;
    }

    public TaskTriggerType getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public int getAmount() {
        return amount;
    }

    public String getItemId() {
        return itemId;
    }
}
