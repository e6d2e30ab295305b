/*
 * Acts as a Bukkit CommandSender for a remote SkyLink client, so server commands can run as that
 * account. Permission checks combine a Bukkit PermissibleBase, which holds plugin attachments and
 * op defaults, with the file-backed permissions and group inherited from SkyLinkPermHolder.
 * Messages sent to this sender become MESSAGE packets on the client thread.
 */
package net.talvonex.SkyLink.server;

import java.util.Set;

import net.talvonex.SkyLink.util.Packet;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public class SkyLinkUser extends SkyLinkPermHolder implements CommandSender
{
	private SkyLinkClientThread client;
	private SkyLinkAccountManager manager;
	private final PermissibleBase perms;
	
	protected SkyLinkUser(SkyLinkClientThread client, SkyLinkPlugin plugin, String name, SkyLinkAccountManager manager)
	{
		super(plugin, name);
		this.client = client;
		this.manager = manager;
		// The PermissibleBase is given this object as its operator, so its op-based defaults
		// follow isOp.
		this.perms = new PermissibleBase(this);
	}
	
	public SkyLinkAccountManager getAccountManager()
	{
		return this.manager;
	}
	
	public SkyLinkClientThread getThread()
	{
		return client;
	}
	
	public PermissionAttachment addAttachment(Plugin plugin) 
	{
		return perms.addAttachment(plugin);
	}

	public PermissionAttachment addAttachment(Plugin plugin, int ticks) 
	{
		return perms.addAttachment(plugin, ticks);
	}

	public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) 
	{
		return perms.addAttachment(plugin, name, value);
	}

	public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) 
	{
		return perms.addAttachment(plugin, name, value, ticks);
	}

	public Set<PermissionAttachmentInfo> getEffectivePermissions() 
	{
		return perms.getEffectivePermissions();
	}

	/**
	 * An attachment granting the permission wins first; otherwise hasPerm checks "*", then the
	 * user's own entry, then the group. A false attachment does not stop a true file permission.
	 */
	public boolean hasPermission(String name) 
	{
		if(perms.hasPermission(name)) return true;
		if(super.hasPerm(name)) return true;
		
		return false;
	}

	public boolean hasPermission(Permission perm) 
	{
		if(perms.hasPermission(perm)) return true;
		
		// Falls back to the name-based check, which also consults the file and group permissions.
		return hasPermission(perm.getName());
	}

	public boolean isPermissionSet(String name) 
	{
		// Only attachments and op defaults are consulted here, not the file or group permissions.
		return perms.isPermissionSet(name);
	}

	public boolean isPermissionSet(Permission perm) 
	{
		return perms.isPermissionSet(perm);
	}

	public void recalculatePermissions() 
	{
		perms.recalculatePermissions();
	}

	public void removeAttachment(PermissionAttachment attachment) 
	{
		perms.removeAttachment(attachment);
	}

	public boolean isOp() 
	{
		return super.isOp();
	}

	public void setOp(boolean value) 
	{
		super.setOp(value);
		
		// Recalculated so the op-based defaults in the PermissibleBase match the new op value.
		recalculatePermissions();
	}
	
	public String getBasicName()
	{
		return this.name;
	}

	public String getName() 
	{
		// Prefixed, e.g. "SkyLink: bob"; the server's connection lists use getBasicName, which
		// returns just "bob".
		return "SkyLink: "+name;
	}

	public Server getServer() 
	{
		return plugin.getServer();
	}

	public void sendMessage(String message) 
	{
		client.sendPacket(Packet.MESSAGE, message);
	}

	public void sendMessage(String[] messages) 
	{
		for(String s : messages)
		{
			sendMessage(s);
		}
	}
	
	public void clearPermissions()
	{
		perms.clearPermissions();
	}
}
