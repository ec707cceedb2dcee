/*
 * Immutable record of one created point: id, Bukkit Location, creator's name and creation time,
 * all set once in the constructor.
 */
package com.yourname.moneysystem.models;

import org.bukkit.Location;

/**
 * 转移点数据结构
 */
public class TransferPoint {
    private final int id;
    private final Location location;
    private final String creatorName;
    private final long createdTime;

    public TransferPoint(int id, Location location, String creatorName, long createdTime) {
        this.id = id;
        // The passed Location is stored as is, so changing that object later also moves this
        // point.
        this.location = location;
        this.creatorName = creatorName;
        this.createdTime = createdTime;
    }

    public int getId() { return id; }
    public Location getLocation() { return location; }
    public String getCreatorName() { return creatorName; }
    public long getCreatedTime() { return createdTime; }
}
