// Stand-in for the Bukkit API (not part of the plug-in): base of all events.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
