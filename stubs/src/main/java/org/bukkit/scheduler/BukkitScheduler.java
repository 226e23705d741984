// Stand-in for the Minecraft server's BukkitScheduler: runs tasks once the server clock reaches them.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Runnable> tasks = new ArrayList<Runnable>();
    private final List<Long> due = new ArrayList<Long>();
    private long clock;

    /**
     * Bukkit returns the task's id; this gives none.
     */
    public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(task);
        due.add(clock + delay);
    }

    /** Moves the clock on tick by tick, running each task as it falls due. */
    public void advance(long ticks) {
        for (long end = clock + ticks; clock < end;) {
            clock++;
            for (int i = 0; i < tasks.size(); i++)
                if (due.get(i) <= clock) {
                    due.remove(i);
                    tasks.remove(i--).run();
                }
        }
    }
}
