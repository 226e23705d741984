// Stand-in for the Minecraft server's PluginManager: holds the listeners and hands them the events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final List<Listener> listeners = new ArrayList<Listener>();

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /** Calls each @EventHandler method whose one parameter takes this event; what a handler throws is thrown on. */
    public void callEvent(Event event) throws Throwable {
        for (Listener listener : listeners)
            for (Method method : listener.getClass().getMethods())
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        // Bukkit logs a handler's exception and goes on; here it ends the call.
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
    }
}
