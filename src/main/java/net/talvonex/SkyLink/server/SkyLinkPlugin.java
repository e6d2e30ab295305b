/*
 * Bukkit entry point that wires the SkyLink parts together and keeps the config values in fields
 * whose defaults are overridden by config.txt. onEnable reads config.txt and the account files,
 * then opens the SkyLink socket thread. Only if that socket opens does it go on to start the
 * console log handler, a repeating async message task, the event listeners and group loading, and
 * then set startup. onDisable does teardown only when startup is true: it cancels the task,
 * detaches the handler, saves accounts and groups, and only then stops the server.
 */
package net.talvonex.SkyLink.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.talvonex.SkyLink.util.BufferedFileWriter;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main plugin class
 * <p>
 * Sets up entire SkyLink plugin
 */
public class SkyLinkPlugin extends JavaPlugin 
{
	/**
	 * SkyLink server instance
	 */
	private SkyLinkServer server;
	
	/**
	 * Plugin logger
	 */
	private Logger log;
	
	/**
	 * SkyLink port
	 */
	private int port = 23456;
	
	/**
	 * Account manager
	 */
	private SkyLinkAccountManager am;
	
	/**
	 * Command handler
	 */
	private SkyLinkCmd cmd;
	
	/**
	 * Event listener
	 */
	private SkyLinkListener listen;
	
	/**
	 * Message sender task
	 */
	private BukkitTask messagetask;
	
	/**
	 * Default chat format
	 */
	private String defaultchatformat = "[SkyLink: <name>]<message>";
	
	/**
	 * Console network handler
	 */
	private SkyLinkNetHandler consolehand; 
	
	/**
	 * Debug mode
	 */
	private boolean debug = false;
	
	/**
	 * Default ban message
	 */
	private String defaultbanmsg = "You have been banned from this server!";
	
	/**
	 * Use old PlayerChatEvent?
	 */
	private boolean oldchatevent = false;
	
	/**
	 * Enabled?
	 */
	private boolean startup = false;
	
	/**
	 * The order matters: loadFiles runs before the server is built so the configured port and the
	 * use-old-chat-event flag are already read when they are used.
	 */
	@Override
	public void onEnable() 
	{
		log = this.getLogger();
		
		cmd = new SkyLinkCmd(this);
		am = new SkyLinkAccountManager(this);
		listen = new SkyLinkListener(this);
		getCommand("skylink").setExecutor(cmd);
		
		// Must come before new SkyLinkServer(port, ...); otherwise the socket binds to the field
		// default 23456 instead of the port from config.txt.
		loadFiles();
		
		try
		{
			// The ServerSocket is bound in the constructor, so a port in use lands in the catch
			// below with server left unassigned.
			server = new SkyLinkServer(port, this);
			server.start();
			log.info("SkyLink server started on port "+port);
		}
		catch(IOException e)
		{
			log.log(Level.SEVERE, "Failed to start SkyLink Server!", e);
			// startup stays false, so onDisable skips cancelling the task and closing the handler,
			// which were never created on this path.
			startup = false;
			setEnabled(false);
			return;
		}
		
		consolehand = new SkyLinkNetHandler(this);
		// Delay 0 and period 20 ticks, so the message task runs roughly once a second at a normal
		// tick rate, off the main thread.
		messagetask = this.getServer().getScheduler().runTaskTimerAsynchronously(this, new SkyLinkMessageThread(this), 0, 20);
		
		this.getServer().getPluginManager().registerEvents(listen, this);
		// Registered in addition to the normal listener and wrapping that same listener instance,
		// only when use-old-chat-event was true in config.txt.
		if(oldchatevent) this.getServer().getPluginManager().registerEvents(new SkyLinkDeprecatedListener(listen), this);
		
		am.loadGroups();
		// Guarantees a "default" group exists, which is the group every SkyLinkPermHolder starts
		// with before its file is read.
		if(!am.groupExists("default")) am.createGroup("default");
		
		// From here on, server log records also pass through consolehand; onDisable closes and
		// removes it before saving.
		this.getServer().getLogger().addHandler(consolehand);
		
		if(debug) debug("Debug mode enabled!");
		
		startup = true;
		
		this.getLogger().info("Startup success!");
	}

	@Override
	public void onDisable() 
	{
		if(startup)
		{
			messagetask.cancel();
			messagetask = null;
	
			consolehand.close();
			this.getServer().getLogger().removeHandler(consolehand);
			consolehand = null;
			
			// Account files are written before the socket server is stopped.
			this.saveData();
			am.saveGroups();
			server.stopServer();
		}
		
		startup = false;
	}
	
	/**
	 * Loads configuration and user data
	 */
	public void loadFiles()
	{
		// Writes a fresh config.txt from the current field values, which are still the defaults at
		// this point, only if the file is missing.
		createFiles();
		
		//Create files first, then read them
		
		File dataFolder = getDataFolder();
		
		File config = new File(dataFolder, "config.txt");
		File users = new File(dataFolder, "Accounts");
		
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(config));
			
			String line;
			while((line = br.readLine()) != null)
			{
				if(line.isEmpty() || line.startsWith("#")) continue;
				
				// Limit 2 keeps colons inside the value, e.g. "default-chat-format: [a:b]" gives
				// key "default-chat-format" and value " [a:b]". The key is not trimmed, so "port :
				// 1" matches no key.
				String[] tokens = line.split(":", 2);
				if(tokens.length != 2) continue;
				
				if(tokens[0].equalsIgnoreCase("port"))
				{
					try
					{
						// For "port: 25 000" the spaces are stripped to give 25000; a non-number
						// keeps the earlier port.
						port = Integer.parseInt(tokens[1].replaceAll(" ", ""));
					}
					catch(NumberFormatException e)
					{
					}
				}
				else if(tokens[0].equalsIgnoreCase("default-chat-format"))
				{
					// Only the ends are trimmed, so inner spaces in the format are kept; the other
					// keys but default-ban-message have every space removed.
					defaultchatformat = tokens[1].trim();
				}
				else if(tokens[0].equalsIgnoreCase("debug-mode"))
				{
					// Any value other than "true" in any case, such as "yes", turns debug mode
					// off.
					debug = (tokens[1].replaceAll(" ", "").equalsIgnoreCase("true"));
				}
				else if(tokens[0].equalsIgnoreCase("use-old-chat-event"))
				{
					oldchatevent = (tokens[1].replaceAll(" ", "").equalsIgnoreCase("true"));
				}
				else if(tokens[0].equalsIgnoreCase("default-ban-message"))
				{
					// Trimmed only at the ends, like the chat format, so the message keeps its spaces.
					defaultbanmsg = tokens[1].trim();
				}
			}
			
			br.close();
			
			// Each account file is read independently; keys use the same colon split as
			// config.txt.
			for(File f : users.listFiles())
			{
				// For "bob.txt" (length 7) the username is "bob"; a file named just ".txt" is
				// skipped since it would give an empty name.
				if(f.isDirectory() || !f.getName().endsWith(".txt") || f.getName().length() <= 4) continue;
				String username = f.getName().substring(0, f.getName().length() - 4);
				
				String password = null;
				boolean banned = false;
				String linked = null;
				
				br = new BufferedReader(new FileReader(f));
				
				while((line = br.readLine()) != null)
				{
					if(line.isEmpty() || line.startsWith("#")) continue;
					
					String[] parts = line.split(":",2);
					if(parts.length != 2) continue;
					
					if(parts[0].equalsIgnoreCase("password"))
					{
						// Kept exactly as written, spaces included; saveData writes "password:"
						// with no space, so a save and reload round-trips the value.
						password = parts[1];
					}
					else if(parts[0].equalsIgnoreCase("banned"))
					{
						// Boolean.parseBoolean is not trimmed, so only a value of exactly "true"
						// in any case with no spaces, as saveData writes it, counts as banned.
						banned = Boolean.parseBoolean(parts[1]);
					}
					else if(parts[0].equalsIgnoreCase("linked"))
					{
						linked = parts[1];
					}
				}
				
				br.close();
				
				// A file with no password line creates no account, so its banned and linked values
				// are dropped.
				if(password != null)
				{
					SkyLinkRawUserData data = new SkyLinkRawUserData(username, password);
					am.addRawAccount(data);
					
					data.setBanned(banned);
					data.setLink(linked);
				}
			}
		}
		catch(IOException ioe)
		{
			// Reading stops at the first I/O error; settings and accounts read before it stay in
			// effect, the rest keep their defaults.
			log.log(Level.SEVERE, "Failed to load files, will use default settings!", ioe);
		}
	}
	
	/**
	 * Creates configuration file
	 */
	public void createFiles()
	{
		File dataFolder = getDataFolder();
		
		if(!dataFolder.exists()) dataFolder.mkdir();
		
		File accountsFolder = new File(dataFolder, "Accounts");
		if(!accountsFolder.exists()) accountsFolder.mkdir();
		
		File config = new File(dataFolder, "config.txt");
		
		try
		{
			// An existing config.txt is never rewritten, so keys are only written when the file is
			// created.
			if(!config.exists())
			{
				FileOutputStream fos = new FileOutputStream(config);
				fos.flush();
				fos.close();
				
				BufferedFileWriter bw = new BufferedFileWriter(new FileWriter(config));
				
				// The version comes from the plugin's description (plugin.yml).
				bw.writeln("#SkyLink configuration file generated by version "+this.getDescription().getVersion());
				bw.writeln("#The port to start the SkyLink server on");
				bw.writeln("port: "+port);
				bw.newLine();
				bw.writeln("#How chat messages sent from the clients are displayed");
				bw.writeln("#   <name> represents the name of the account");
				bw.writeln("#   <message> represents the chat message");
				bw.writeln("default-chat-format: "+defaultchatformat);
				bw.newLine();
				bw.writeln("#Use old PlayerChatEvent");
				bw.writeln("#Set this to true if prefixes/suffixes/ranks/whatever do not show up correctly");
				bw.writeln("use-old-chat-event: "+oldchatevent);
				bw.newLine();
				bw.writeln("#The default message when accounts are banned");
				bw.writeln("default-ban-message: "+defaultbanmsg);
				bw.newLine();
				bw.writeln("#Debug mode: Prints random information to the console");
				bw.writeln("debug-mode: "+debug);
				bw.finish();
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Saves account data to file
	 */
	public void saveData()
	{
		File dataFolder = getDataFolder();
		
		if(!dataFolder.exists()) dataFolder.mkdir();
		
		File accountsFolder = new File(dataFolder, "Accounts");
		if(!accountsFolder.exists()) accountsFolder.mkdir();
		
		// Every raw account's file is rewritten in full, including accounts whose data did not
		// change.
		for(SkyLinkRawUserData raw : am.getRawAccounts())
		{
			File data = new File(accountsFolder, raw.getUsername()+".txt");
			 
			try
			{
				if(!data.exists())
				{
					FileOutputStream fos = new FileOutputStream(data);
					fos.flush();
					fos.close();
				}
				
				BufferedFileWriter bw = new BufferedFileWriter(new FileWriter(data));
				
				bw.writeln("#SkyLink user data file generated by version "+this.getDescription().getVersion());
				bw.writeln("#Edit at your own risk!");
				bw.writeln("#Sensitive data is encrypted! Don't bother stealing info!");
				bw.writeln("password:"+raw.getPassword());
				bw.writeln("banned:"+raw.isBanned());
				// The linked line is left out when unlinked; loadFiles then leaves linked as null.
				if(raw.isLinked())
				{
					bw.writeln("linked:"+raw.getLinked());
				}
				bw.finish();
			}
			catch(IOException ioe)
			{
				// Caught per account, so one failed file does not stop the remaining accounts from
				// being saved.
				ioe.printStackTrace();
			}
		}
	}
	
	/**
	 * Prints a debug message to the console if debug mode is enabled
	 * 
	 * @param message Debug message
	 */
	public void debug(String message)
	{
		if(!debug) return;
		log.info("[Debug] "+message);
	}
	
	/**
	 * Deletes an account
	 * 
	 * @param name Username
	 */
	public void deleteAccount(String name)
	{
		File dataFolder = this.getDataFolder();
		File users = new File(dataFolder, "Accounts");
		
		File data = new File(users, name+".txt");
		// Only the file on disk is removed; any in-memory account in the account manager is not
		// touched here.
		if(data.exists())
		{
			data.delete();
			
			debug("User data for "+name+" deleted");
		}
	}
	
	/**
	 * Gets the default chat format
	 * 
	 * @return Chat format
	 */
	public String getChatFormat()
	{
		return defaultchatformat;
	}
	
	/**
	 * Gets if the old PlayerChatEvent should be used
	 * 
	 * @return true if the old PlayerChatEvent should be used
	 */
	public boolean useOldChatEvent()
	{
		return oldchatevent;
	}
	
	/**
	 * Gets the default ban message for accounts
	 * 
	 * @return Default ban message
	 */
	public String getDefaultBanMessage()
	{
		return defaultbanmsg;
	}
	
	/**
	 * Gets the account manager
	 * 
	 * @return Account manager
	 */
	public SkyLinkAccountManager getAccountManager()
	{
		return am;
	}
	
	/**
	 * Gets SkyLink Server
	 * 
	 * @return SkyLink server
	 */
	public SkyLinkServer getSkyLinkServer()
	{
		// Null if the socket could not be bound during onEnable.
		return server;
	}
}
