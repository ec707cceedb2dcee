// Stand-in for the Bukkit API (not part of the plug-in): a player right-clicks an armor stand.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
    public PlayerArmorStandManipulateEvent(Player who, ArmorStand clickedEntity) { super(who, clickedEntity); }

    @Override public ArmorStand getRightClicked() { return (ArmorStand) clickedEntity; }
}
