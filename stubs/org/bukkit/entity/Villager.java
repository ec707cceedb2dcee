// Stand-in for the Bukkit API (not part of the plug-in): a villager.
package org.bukkit.entity;

import org.bukkit.Location;

public class Villager extends LivingEntity {
    public enum Profession { NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER, LEATHERWORKER, LIBRARIAN, MASON, NITWIT, SHEPHERD, TOOLSMITH, WEAPONSMITH }
    public enum Type { DESERT, JUNGLE, PLAINS, SAVANNA, SNOW, SWAMP, TAIGA }

    private Profession profession = Profession.NONE;
    private Type villagerType = Type.PLAINS;

    public Villager(Location location) { super(EntityType.VILLAGER, location); }

    public void setProfession(Profession profession) { this.profession = profession; }
    public void setVillagerType(Type type) { this.villagerType = type; }
}
