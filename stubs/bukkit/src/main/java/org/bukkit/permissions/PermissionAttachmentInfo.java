/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.permissions;

/** One permission in effect for a Permissible, with the attachment that sets it. */
public class PermissionAttachmentInfo {
	private final String permission;
	private final PermissionAttachment attachment;
	private final boolean value;

	public PermissionAttachmentInfo(String permission, PermissionAttachment attachment, boolean value) {
		this.permission = permission;
		this.attachment = attachment;
		this.value = value;
	}
}
