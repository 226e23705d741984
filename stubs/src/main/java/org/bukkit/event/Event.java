// Stand-in for the Minecraft server's Event: what the server fires at the plugins' listeners.
package org.bukkit.event;

public abstract class Event {
    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    /**
     * Bukkit's Event has no cancel flag; only Cancellable events carry one.
     */
    private boolean cancelled;

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (cancelled ? " cancelled" : " not cancelled");
    }
}
