/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.permissions;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

/**
 * Keeps the attachments of one permissible. A permission no attachment sets is answered by the op
 * status of the ServerOperator it was made for; the newest attachment that sets it wins.
 */
public class PermissibleBase implements Permissible {
	private static final Timer EXPIRY = new Timer("permission-attachment-expiry", true);
	private final ServerOperator opable;
	private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<PermissionAttachment>();

	public PermissibleBase(ServerOperator opable) {
		this.opable = opable;
	}

	public boolean isOp() {
		return opable.isOp();
	}

	public void setOp(boolean value) {
		opable.setOp(value);
	}

	private Boolean lookup(String name) {
		Boolean value = null;
		for (PermissionAttachment a : attachments) {
			Boolean v = a.getPermissions().get(name.toLowerCase());
			if (v != null)
				value = v;
		}
		return value;
	}

	public boolean isPermissionSet(String name) {
		return lookup(name) != null;
	}

	public boolean isPermissionSet(Permission perm) {
		return isPermissionSet(perm.getName());
	}

	public boolean hasPermission(String name) {
		Boolean value = lookup(name);
		return value != null ? value : opable.isOp();
	}

	public boolean hasPermission(Permission perm) {
		return hasPermission(perm.getName());
	}

	public PermissionAttachment addAttachment(Plugin plugin) {
		PermissionAttachment a = new PermissionAttachment();
		attachments.add(a);
		return a;
	}

	public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
		PermissionAttachment a = addAttachment(plugin);
		a.setPermission(name, value);
		return a;
	}

	/** The attachment is removed again after the given number of ticks (20 a second). */
	public PermissionAttachment addAttachment(final Plugin plugin, int ticks) {
		final PermissionAttachment a = addAttachment(plugin);
		EXPIRY.schedule(new TimerTask() {
			public void run() {
				removeAttachment(a);
			}
		}, ticks * 50L);
		return a;
	}

	public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
		PermissionAttachment a = addAttachment(plugin, ticks);
		a.setPermission(name, value);
		return a;
	}

	public void removeAttachment(PermissionAttachment attachment) {
		attachments.remove(attachment);
	}

	/** Values are looked up at each call, so there is nothing cached to recalculate. */
	public void recalculatePermissions() {
	}

	public Set<PermissionAttachmentInfo> getEffectivePermissions() {
		Set<PermissionAttachmentInfo> set = new HashSet<PermissionAttachmentInfo>();
		for (PermissionAttachment a : attachments)
			for (String name : a.getPermissions().keySet())
				set.add(new PermissionAttachmentInfo());
		return Collections.unmodifiableSet(set);
	}

	public void clearPermissions() {
		attachments.clear();
	}
}
