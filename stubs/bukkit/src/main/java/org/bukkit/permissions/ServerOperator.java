/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.permissions;

public interface ServerOperator {
	boolean isOp();

	void setOp(boolean value);
}
