/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.event;

/** Handlers run in this order; MONITOR runs last. */
public enum EventPriority {
	NORMAL, MONITOR
}
