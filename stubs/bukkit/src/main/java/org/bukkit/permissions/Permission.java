/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.permissions;

/** SkyLink never makes one; the game server's permissions are named by getName(). */
public abstract class Permission {
	public abstract String getName();
}
