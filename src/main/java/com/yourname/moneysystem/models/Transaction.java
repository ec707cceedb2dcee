/*
 * Immutable record of one money movement: id, player UUID, amount, type label and timestamp. The
 * constructor sets every field once, and the getters only read them.
 */
package com.yourname.moneysystem.models;

/**
 * 交易记录模型
 */
public class Transaction {
    
    private final int id;
    /**
     * Kept as a String rather than a UUID, so callers must compare or parse it as text.
     */
    private final String playerUuid;
    /**
     * Nothing here restricts the sign of amount.
     */
    private final int amount;
    private final String type;
    private final long timestamp;
    
    public Transaction(int id, String playerUuid, int amount, String type, long timestamp) {
        this.id = id;
        this.playerUuid = playerUuid;
        this.amount = amount;
        this.type = type;
        this.timestamp = timestamp;
    }
    
    public int getId() {
        return id;
    }
    
    public String getPlayerUuid() {
        return playerUuid;
    }
    
    public int getAmount() {
        return amount;
    }
    
    public String getType() {
        return type;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
}
