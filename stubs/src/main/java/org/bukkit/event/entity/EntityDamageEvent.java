// Stand-in for the Minecraft server's EntityDamageEvent: a player takes damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
    private final Player entity;

    public EntityDamageEvent(Player entity) {
        this.entity = entity;
    }

    /**
     * Bukkit's gives an Entity, not a Player.
     */
    public Player getEntity() {
        return entity;
    }
}
