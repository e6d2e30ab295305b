package net.talvonex.SkyLink.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.talvonex.SkyLink.util.BufferedFileWriter;

public class SkyLinkAccountManager {
	private SkyLinkPlugin plugin;
	private ArrayList<SkyLinkUser> users = new ArrayList<SkyLinkUser>();
	private ArrayList<SkyLinkRawUserData> raw = new ArrayList<SkyLinkRawUserData>();
	private HashMap<String, SkyLinkPermGroup> groups = new HashMap<String, SkyLinkPermGroup>();

	public SkyLinkAccountManager(SkyLinkPlugin plugin) {
		this.plugin = plugin;
	}

	public SkyLinkUser createAccount(SkyLinkClientThread client, String name) {
		return new SkyLinkUser(client, plugin, name, this);
	}

	public void addUser(SkyLinkUser user) {
		if (users.contains(user))
			return;
		if (getAccount(user.getBasicName()) != null)
			return;
		users.add(user);
	}

	/**
	 * Removes the account of a connected client.
	 * 
	 * @param client
	 *            Client connection
	 */
	public void removeAccount(SkyLinkClientThread client) {
		removeAccount(client.getUser());
	}

	public void removeAccount(String name) {
		SkyLinkRawUserData rawAccount = getRawAccount(name);

		if (rawAccount != null) {
			SkyLinkUser account = getAccount(name);
			if (account != null)
				removeAccount(account);
			removeAccount(rawAccount);
		}
	}

	public void removeAccount(SkyLinkUser user) {
		if (user == null)
			throw new IllegalArgumentException("User is null");
		users.remove(user);
		plugin.debug("Removed account " + user.getBasicName());
	}

	public void removeAccount(SkyLinkRawUserData user) {
		if (user == null)
			throw new IllegalArgumentException("User is null");
		raw.remove(user);
		plugin.debug("Removed raw account " + user.getUsername());
	}

	public SkyLinkUser getAccount(String name) {
		for (SkyLinkUser account : users) {
			if (!name.equalsIgnoreCase(account.getBasicName()))
				continue;
			return account;
		}
		return null;
	}

	public boolean rawAccountExists(String name) {
		for (SkyLinkRawUserData rawAccount : raw) {
			if (!rawAccount.getUsername().equals(name))
				continue;
			return true;
		}
		return false;
	}

	public SkyLinkRawUserData getRawAccount(String name) {
		for (SkyLinkRawUserData rawAccount : raw) {
			if (!rawAccount.getUsername().equals(name))
				continue;
			return rawAccount;
		}
		return null;
	}

	public void addRawAccount(SkyLinkRawUserData rawAccount) {
		if (rawAccountExists(rawAccount.getUsername()))
			return;
		raw.add(rawAccount);
	}

	public boolean verifyPassword(String name, String password) {
		for (SkyLinkRawUserData rawAccount : raw) {
			if (!rawAccount.getUsername().equals(name))
				continue;
			if (rawAccount.getPassword().equals(password))
				return true;
		}
		return false;
	}

	public SkyLinkRawUserData[] getRawAccounts() {
		return raw.toArray(new SkyLinkRawUserData[raw.size()]);
	}

	public boolean groupExists(String name) {
		return groups.containsKey(name);
	}

	public SkyLinkPermGroup createGroup(String name) {
		if (groupExists(name))
			return groups.get(name);
		SkyLinkPermGroup group = new SkyLinkPermGroup();
		groups.put(name, group);
		return group;
	}

	public SkyLinkPermGroup getGroup(String name) {
		return groups.get(name);
	}

	public void loadGroups() {
		File dataFolder = plugin.getDataFolder();
		File permissionsFolder = new File(dataFolder, "Permissions");
		File groupsFolder = new File(permissionsFolder, "Groups");

		if (!groupsFolder.exists())
			return;

		for (File file : groupsFolder.listFiles()) {

			// Check filename
			if (!file.getName().endsWith(".txt"))
				continue;
			if (file.getName().length() <= 4)
				continue;

			String groupName = file.getName().substring(0, file.getName().length() - 4);
			SkyLinkPermGroup group = createGroup(groupName);
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					if (line.isEmpty())
						continue;
					if (line.startsWith("#"))
						continue;
					String[] parts = line.split(":", 2);
					if (parts.length != 2)
						continue;
					group.addPerm(parts[0], parts[1].equalsIgnoreCase("true"));
				}
				br.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	public void saveGroups() {
		File dataFolder = plugin.getDataFolder();
		File permissionsFolder = new File(dataFolder, "Permissions");
		File groupsFolder = new File(permissionsFolder, "Groups");

		if (!dataFolder.exists())
			dataFolder.mkdir();
		if (!permissionsFolder.exists())
			permissionsFolder.mkdir();
		if (!groupsFolder.exists())
			groupsFolder.mkdir();

		for (Map.Entry<String, SkyLinkPermGroup> entry : groups.entrySet()) {
			try {
				SkyLinkPermGroup group = entry.getValue();
				File file = new File(groupsFolder, entry.getKey() + ".txt");
				if (!file.exists()) {
					FileOutputStream fos = new FileOutputStream(file);
					fos.flush();
					fos.close();
				}

				BufferedFileWriter bw = new BufferedFileWriter(new FileWriter(file));
				bw.writeln("#Group permissions files, please do NOT edit!");

				for (Map.Entry<String, Boolean> node : group.getPerms()) {
					bw.writeln(node.getKey() + ":" + node.getValue());
				}

				bw.finish();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	protected void cleanup() {
		for (SkyLinkPermGroup group : groups.values()) {
			group.cleanup();
		}
		groups.clear();
		raw.clear();
	}
}
