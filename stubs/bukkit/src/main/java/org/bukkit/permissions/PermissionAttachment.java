/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

/** Permission values that a plug-in sets on one PermissibleBase. */
public class PermissionAttachment {
	private final Map<String, Boolean> permissions = new LinkedHashMap<String, Boolean>();

	public void setPermission(String name, boolean value) {
		permissions.put(name.toLowerCase(), value);
	}

	public Map<String, Boolean> getPermissions() {
		return permissions;
	}
}
