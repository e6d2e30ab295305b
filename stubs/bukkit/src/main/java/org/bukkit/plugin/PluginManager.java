/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Finds the @EventHandler methods of registered listeners and hands them each fired event. */
public class PluginManager {
	private static class Registered {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final int priority;

		Registered(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.priority = method.getAnnotation(EventHandler.class).priority().ordinal();
		}
	}

	private final List<Registered> handlers = new CopyOnWriteArrayList<Registered>();

	public void registerEvents(Listener listener, Plugin plugin) {
		List<Registered> all = new ArrayList<Registered>(handlers);
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
					&& Event.class.isAssignableFrom(m.getParameterTypes()[0]))
				all.add(new Registered(plugin, listener, m));
		}
		all.sort(Comparator.comparingInt(r -> r.priority));
		handlers.clear();
		handlers.addAll(all);
	}

	/** Calls every handler whose parameter type takes the event, lowest priority first. */
	public void callEvent(Event event) {
		for (Registered r : handlers) {
			if (!r.plugin.isEnabled() || !r.method.getParameterTypes()[0].isInstance(event))
				continue;
			try {
				r.method.invoke(r.listener, event);
			} catch (InvocationTargetException e) {
				r.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
