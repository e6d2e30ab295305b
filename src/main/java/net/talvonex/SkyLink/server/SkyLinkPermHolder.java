package net.talvonex.SkyLink.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.talvonex.SkyLink.util.BufferedFileWriter;

/**
 * Permission-management object
 * <p>
 * Manages permissions and group
 */
public class SkyLinkPermHolder 
{
	/**
	 * Raw permissions, including "*"
	 */
	private final HashMap<String, Boolean> permsraw = new HashMap<String, Boolean>();
	
	/**
	 * Permission group
	 */
	protected String permgroup = "default";
	/**
	 * Plugin instance
	 */
	protected SkyLinkPlugin plugin;
	/**
	 * User name
	 */
	protected String name;
	
	/**
	 * Op status
	 */
	protected boolean op = false;
	
	/**
	 * Nothing is read from disk here; loadPerms fills in the permissions, the group and the op
	 * status from the user's file.
	 */
	public SkyLinkPermHolder(SkyLinkPlugin plugin, String name)
	{
		this.plugin = plugin;
		this.name = name;
	}

	/**
	 * Loads permission data from file
	 */
	public void loadPerms() 
	{
		File dataFolder = plugin.getDataFolder();
		File permsFolder = new File(dataFolder, "Permissions");
		
		File data = new File(permsFolder, name+".txt");
		
		// With no file the defaults stay: group "default", op false, and no raw permissions.
		if(!data.exists())
		{
			return;
		}
		
		// The map is not cleared before reading, so entries already present stay unless the file
		// overrides them.
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(data));
			
			String line;
			
			// True between the "start perm" and "end perm" lines; only lines inside that block are
			// read as permissions, and group and op lines are read only outside it.
			boolean perm = false;
			while((line = br.readLine()) != null)
			{
				// This check runs before trimming, so an indented "#" line is not skipped as a
				// comment.
				if(line.isEmpty() || line.startsWith("#")) continue;
				if(perm)
				{
					if(line.trim().equalsIgnoreCase("end perm")) 
					{
						perm = false;
						continue;
					}
					
					String[] parts = line.split(":", 2);
					if(parts.length != 2) continue;
					
					// All spaces are removed from the name and the value, and any value other than
					// "true" (in any case) stores false. For example, "  build.place : TRUE"
					// stores build.place as true.
					permsraw.put(parts[0].replaceAll(" ", ""), parts[1].replaceAll(" ", "").equalsIgnoreCase("true"));
				}
				else
				{
					if(line.trim().equalsIgnoreCase("start perm"))
					{
						perm = true;
						continue;
					}
					
					// These prefixes are matched case-sensitively and must start the line, unlike
					// the start and end markers, which are trimmed and matched case-insensitively.
					if(line.startsWith("group:"))
					{
						String[] parts = line.split(":", 2);
						if(parts.length != 2) continue;
						
						permgroup = parts[1].replaceAll(" ", "");
					}
					else if(line.startsWith("op:"))
					{
						String[] parts = line.split(":", 2);
						if(parts.length != 2) continue;
						
						op = parts[1].replaceAll(" ", "").equalsIgnoreCase("true");
					}
				}
			}
			
			br.close();
			
			plugin.debug("Perm-load: "+name+", op:"+op);
			for(String s : permsraw.keySet())
			{
				plugin.debug(s+":"+permsraw.get(s));
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Saves permission data to file
	 */
	public void savePerms()
	{
		File dataFolder = plugin.getDataFolder();
		File permsFolder = new File(dataFolder, "Permissions");
		
		File data = new File(permsFolder, name+".txt");
		
		if(!dataFolder.exists()) dataFolder.mkdir();
		if(!permsFolder.exists()) permsFolder.mkdir();
		
		try
		{
			plugin.debug("Saving permissions data for "+name);
			
			if(!data.exists())
			{
				FileOutputStream fos = new FileOutputStream(data);
				fos.flush();
				fos.close();
			}
			
			BufferedFileWriter bw = new BufferedFileWriter(new FileWriter(data));
			
			// The layout mirrors what loadPerms reads: group and op lines first, then one indented
			// "name: value" line per permission inside a start/end perm block.
			bw.writeln("group: "+this.permgroup);
			bw.writeln("op: "+op);
			bw.writeln("start perm");
			
			for(Map.Entry<String, Boolean> entry : permsraw.entrySet())
			{
				plugin.debug("Saving \""+entry.getKey()+"\" with value of "+entry.getValue());
				bw.writeln("    "+entry.getKey()+": "+entry.getValue());
			}
			
			bw.writeln("end perm");
			
			bw.finish();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Gets all defined permissions
	 * 
	 * @return Set containing entries relating permission names to their values
	 */
	public Set<Map.Entry<String, Boolean>> getPerms()
	{
		return permsraw.entrySet();
	}
	
	/**
	 * Adds a permission value
	 * 
	 * @param perm Permission name
	 * @param value Permission value
	 */
	public void addPerm(String perm, boolean value)
	{
		permsraw.put(perm, value);
	}
	
	/**
	 * Removes a permission value
	 * 
	 * @param perm Permission name
	 */
	public void removePerm(String perm)
	{
		permsraw.remove(perm);
	}
	
	/**
	 * Determines if this object has, or implements through global or group permissions, this permission
	 * 
	 * @param name Permission name
	 * @return true if this object has the permission
	 */
	public boolean hasPerm(String name)
	{
		// "*" overrides everything: when present, its value answers every query, and a false value
		// denies all, before own entries or the group are checked.
		if(permsraw.containsKey("*"))
		{
			return permsraw.get("*");
		}
		
		if(permsraw.containsKey(name))
		{
			return permsraw.get(name);
		}
		
		// The group is consulted only when the name has no entry of its own, and a group unknown
		// to the account manager answers false.
		if(plugin.getAccountManager().groupExists(permgroup))
		{
			return plugin.getAccountManager().getGroup(permgroup).hasPermission(name);
		}
		
		return false;
	}
	
	public void setOp(boolean value)
	{
		this.op = value;
	}
	
	public boolean isOp()
	{
		return op;
	}
	
	public String getGroup()
	{
		return this.permgroup;
	}
	
	public void setGroup(String group)
	{
		this.permgroup = group;
	}
}
