// Stand-in for the Bukkit API (not part of the plug-in): a player fishes.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    public enum State { FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE, LURED }

    private final Entity entity;
    private final State state;
    private boolean cancel;

    public PlayerFishEvent(Player player, Entity entity, State state) {
        super(player);
        this.entity = entity;
        this.state = state;
    }

    public Entity getCaught() { return entity; }
    public State getState() { return state; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
