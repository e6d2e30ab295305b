package net.talvonex.SkyLink.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Permission group instance
 * <p>
 * A permission group contains a set of permission values
 */
public class SkyLinkPermGroup
{
	/**
	 * Group permissions
	 */
	private HashMap<String, Boolean> perms = new HashMap<String, Boolean>();
	
	/**
	 * Constructs an empty SkyLinkPermGroup instance
	 */
	public SkyLinkPermGroup()
	{
		
	}
	
	/**
	 * Adds a permission value to this group
	 * 
	 * @param perm Permission name
	 * @param value Permission value
	 */
	public void addPerm(String perm, boolean value) 
	{
		perms.put(perm, value);
	}

	/**
	 * Removes a permission value from this group
	 * 
	 * @param perm Permission name
	 */
	public void removePerm(String perm) 
	{
		perms.remove(perm);
	}
	
	/**
	 * Determines if this group has a permission
	 * 
	 * @param perm Permission name
	 * @return true if this group has the permission
	 */
	public boolean hasPermission(String perm)
	{
		// A permission never added counts as denied, the same as one stored as false.
		if(!perms.containsKey(perm)) return false;
		return perms.get(perm);
	}
	
	/**
	 * Gets all permissions defined on this group
	 * 
	 * @return Set containing group permissions
	 */
	public Set<Map.Entry<String, Boolean>> getPerms()
	{
		// The set is a live view of the map, so removing an entry from it also removes that
		// permission from this group.
		return perms.entrySet();
	}
	
	/**
	 * Removes all permissions
	 */
	protected void cleanup() 
	{
		perms.clear();
	}
}
