// Stand-in for the Bukkit API (not part of the plug-in): an armor stand.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    private boolean visible = true, marker;

    public ArmorStand(Location location) { super(EntityType.ARMOR_STAND, location); }

    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }
    public void setMarker(boolean marker) { this.marker = marker; }
    public boolean isMarker() { return marker; }
}
