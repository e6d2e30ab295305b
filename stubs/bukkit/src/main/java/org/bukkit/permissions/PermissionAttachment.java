/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/** Permission values that a plug-in sets on one PermissibleBase. */
public class PermissionAttachment {
	private final Plugin plugin;
	private final PermissibleBase permissible;
	private final Map<String, Boolean> permissions = new LinkedHashMap<String, Boolean>();

	PermissionAttachment(Plugin plugin, PermissibleBase permissible) {
		this.plugin = plugin;
		this.permissible = permissible;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public void setPermission(String name, boolean value) {
		permissions.put(name.toLowerCase(), value);
	}

	public Map<String, Boolean> getPermissions() {
		return permissions;
	}

	public boolean remove() {
		permissible.removeAttachment(this);
		return true;
	}
}
