// Stand-in for the Bukkit API (not part of the plug-in): an entity that lives and can be killed.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public class LivingEntity extends Entity {
    private boolean ai = true, canPickupItems;
    private Player killer;

    public LivingEntity(EntityType type, Location location) { super(type, location); }
    public LivingEntity(EntityType type, Location location, UUID id) { super(type, location, id); }

    public void setAI(boolean ai) { this.ai = ai; }
    public Player getKiller() { return killer; }
    /** Non-API: who killed this entity. */
    public void setKiller(Player killer) { this.killer = killer; }
    public void setCanPickupItems(boolean pickup) { canPickupItems = pickup; }
}
