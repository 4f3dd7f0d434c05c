/*
 * An immutable reward made of item stacks, command strings and a CobbleDollars amount. The
 * constructor turns null lists into empty ones and a null amount into zero, so the getters and has
 * checks never see null.
 */
package cobblemon.snap.tasks;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

/**
 * Represents a task reward with item, command and CobbleDollars components.
 */
public class TaskReward {
    private final List<ItemReward> itemRewards;
    private final List<String> commandRewards;
    private final BigInteger cobbleDollars;

    public TaskReward(List<ItemReward> itemRewards, BigInteger cobbleDollars) {
        this(itemRewards, List.of(), cobbleDollars);
    }

    public TaskReward(List<ItemReward> itemRewards, List<String> commandRewards, BigInteger cobbleDollars) {
        // List.copyOf takes a snapshot, so later changes to the caller's list do not show here; it
        // throws if any element is null.
        this.itemRewards = itemRewards != null ? List.copyOf(itemRewards) : List.of();
        // Null and blank commands are dropped and the rest are trimmed, e.g. [" say hi ", "",
        // null] becomes ["say hi"].
        this.commandRewards = commandRewards == null ? List.of() :
            commandRewards.stream()
                .filter(command -> command != null && !command.isBlank())
                .map(String::trim)
                .toList();
        this.cobbleDollars = cobbleDollars != null ? cobbleDollars : BigInteger.ZERO;
    }

    public List<ItemReward> getItemRewards() {
        return Collections.unmodifiableList(itemRewards);
    }

    public BigInteger getCobbleDollars() {
        return cobbleDollars;
    }

    public List<String> getCommandRewards() {
        return Collections.unmodifiableList(commandRewards);
    }

    public boolean hasItemRewards() {
        return !itemRewards.isEmpty();
    }

    public boolean hasCommandRewards() {
        return !commandRewards.isEmpty();
    }

    public boolean hasCobbleDollars() {
        // Zero or negative amounts count as no CobbleDollars reward.
        return cobbleDollars.signum() > 0;
    }

    /**
     * Represents an item reward in a task.
     */
    public static class ItemReward {
        private final String itemId;
        private final int count;

        public ItemReward(String itemId, int count) {
            this.itemId = itemId;
            this.count = count;
        }

        public String getItemId() {
            return itemId;
        }

        public int getCount() {
            return count;
        }
    }
}
