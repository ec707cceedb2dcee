/*
 * Holds one quest's fixed definition, made up of its type, target, required amount, reward and
 * display text, together with mutable per-player state: the owning player's UUID, progress and
 * accepted time. Progress changes only through setProgress, which clamps it to the range
 * 0..requiredAmount. addProgress, isCompleted and getProgressPercentage all rely on that range.
 */
package com.yourname.moneysystem.models;

import java.util.UUID;

/**
 * 任务数据结构
 */
public class Quest {
    private final String id;
    private final String type;
    private final String target;
    private final int requiredAmount;
    private final int reward;
    private final String displayName;
    private final String description;
    
    /**
     * Stays null until setPlayerUUID is called.
     */
    private UUID playerUUID;
    private int progress;
    private long acceptedTime;

    public Quest(String id, String type, String target, int requiredAmount, int reward, String displayName, String description) {
        this.id = id;
        this.type = type;
        this.target = target;
        this.requiredAmount = requiredAmount;
        this.reward = reward;
        this.displayName = displayName;
        this.description = description;
        this.progress = 0;
        // Defaults to construction time until setAcceptedTime replaces it.
        this.acceptedTime = System.currentTimeMillis();
    }

    public String getId() { return id; }
    public String getType() { return type; }
    public String getTarget() { return target; }
    public int getRequiredAmount() { return requiredAmount; }
    public int getReward() { return reward; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public UUID getPlayerUUID() { return playerUUID; }
    public int getProgress() { return progress; }
    public long getAcceptedTime() { return acceptedTime; }

    public void setPlayerUUID(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    public void setProgress(int progress) {
        // Clamps the value. With requiredAmount 10 and progress 8, addProgress(5) gives 13, which
        // is stored as 10. A negative result is stored as 0.
        this.progress = Math.max(0, Math.min(progress, requiredAmount));
    }

    public void addProgress(int amount) {
        setProgress(this.progress + amount);
    }

    public boolean isCompleted() {
        return progress >= requiredAmount;
    }

    public int getProgressPercentage() {
        // Avoids dividing by zero, so a zero or negative requirement counts as fully done.
        if (requiredAmount <= 0) return 100;
        // Casting truncates the result, so 3 of 8 gives 37.5, which becomes 37.
        return (int) Math.min(100, (progress * 100.0 / requiredAmount));
    }

    public void setAcceptedTime(long acceptedTime) {
        this.acceptedTime = acceptedTime;
    }
}
