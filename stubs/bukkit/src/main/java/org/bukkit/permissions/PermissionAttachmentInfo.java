/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.permissions;

/** One permission in effect for a Permissible. */
public class PermissionAttachmentInfo {
}
