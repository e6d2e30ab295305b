/*
 * Serves one remote SkyLink client over its socket. The constructor runs the blocking login
 * handshake, checking protocol version, account, password, bans and duplicate sessions. On success
 * it registers the user, pushes permission flags and server info, and starts the thread. run then
 * reads packets until the session ends, handling chat, commands, console commands and player
 * moderation, and finally saves and clears the user's permissions. Other threads write to the same
 * client through sendPacket, which synchronizes on this object.
 */
package net.talvonex.SkyLink.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.regex.Matcher;
import java.util.logging.Level;

import net.talvonex.SkyLink.util.Packet;
import net.talvonex.SkyLink.util.ProtocolHandler;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class SkyLinkClientThread extends Thread {
	private Socket socket;
	private SkyLinkServer server;
	private SkyLinkPlugin plugin;
	private DataOutputStream out;
	private DataInputStream in;
	/**
	 * veri becomes true whenever the handshake rejects the client and asks the server to
	 * disconnect it. allowed becomes true only after a complete login and gates run. disconnected
	 * stops sendPacket and the read loop.
	 */
	private boolean veri = false, allowed = false, disconnected = false;
	private SkyLinkUser user = null;

	public SkyLinkClientThread(Socket socket, SkyLinkServer server, SkyLinkPlugin plugin) {
		this.plugin = plugin;
		this.server = server;
		this.socket = socket;
		try {
			// With a 10 second read timeout, a client that sends nothing (not even keepalives)
			// makes a blocked read throw an IOException, which ends the handshake or the run loop.
			this.socket.setSoTimeout(10000);
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());

			// Every frame is an int packet id followed by a writeUTF string, in both directions.
			int pid = in.readInt();
			String data = in.readUTF();
			if (pid != Packet.HANDSHAKE) {
				server.disconnect(this, "Outdated client!");
				veri = true;
				return;
			}
			// Packet #01: <name>;<password>;<protver>
			if (data == null)
				return;
			// The payload must split into exactly three fields, e.g. "user1;pw;3". A password
			// containing ";" gives more fields and is rejected as an outdated client.
			String[] parts = data.split(";");
			if (parts.length != 3) {
				server.disconnect(this, "Outdated client!");
				veri = true;
				return;
			}
			try {
				int version = Integer.parseInt(parts[2]);
				// Versions must match exactly: a lower client version gets "Outdated client!", a
				// higher one gets "Outdated server!".
				if (ProtocolHandler.PROTOCOL_VERSION > version) {
					server.disconnect(this, "Outdated client!");
					veri = true;
					return;
				} else if (ProtocolHandler.PROTOCOL_VERSION < version) {
					server.disconnect(this, "Outdated server!");
					veri = true;
					return;
				}
			} catch (NumberFormatException nfe) {
				server.disconnect(this, "Outdated client!");
				veri = true;
				return;
			}
			SkyLinkRawUserData raw = plugin.getAccountManager().getRawAccount(parts[0]);
			if (raw == null) {
				server.disconnect(this, "No such account!");
				veri = true;
				return;
			}
			if (!parts[1].equals(raw.getPassword())) {
				server.disconnect(this, "Incorrect password!");
				veri = true;
				return;
			}
			// A raw account is also refused when the Minecraft player it is linked to is banned.
			boolean linkedAndBanned = raw.isLinked() && plugin.getServer().getOfflinePlayer(raw.getLinked()).isBanned();
			if (raw.isBanned() || linkedAndBanned) {
				server.disconnect(this, "You are banned from this server!");
				veri = true;
				return;
			}
			if (server.isConnected(parts[0])) {
				server.disconnect(this, "Already connected!");
				veri = true;
				return;
			}
			plugin.getLogger().info("User \"" + parts[0] + "\" logged in.");
			// After the "true" reply the client must send a second HANDSHAKE frame, whose payload
			// is read and ignored.
			sendPacket(Packet.HANDSHAKE, "true");

			pid = in.readInt();
			if (pid != Packet.HANDSHAKE) {
				server.disconnect(this, "Outdated client!");
				veri = true;
				return;
			}
			in.readUTF();
			// The user is created only after the second handshake. addUser skips a user whose name
			// is already registered.
			user = plugin.getAccountManager().createAccount(this, parts[0]);
			plugin.getAccountManager().addUser(user);
			user.loadPerms();
			// Listed only once the user exists, since every connected client's user is read.
			server.connected(this);
			allowed = true;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException ioe) {
			}
			return;
		}

		// These flags go out as "node:value" frames. They run after the try block, so user is
		// non-null here.
		sendPermCheck("skylink.client.chat.see");
		sendPermCheck("skylink.client.chat.use");
		sendPermCheck("skylink.client.console.use");
		sendPermCheck("skylink.client.console.see");
		sendPermCheck("skylink.client.player.ban");
		sendPermCheck("skylink.client.player.kick");
		sendPacket(Packet.BUKKIT_VER, plugin.getServer().getBukkitVersion());
		sendPacket(Packet.SKYLINK_VER, plugin.getDescription().getVersion());
		sendPacket(Packet.MOTD, plugin.getServer().getMotd());
		if (user.hasPermission("skylink.client.player.see"))
			refreshPlayerPanel();

		// The thread is started only on a successful login, so run never serves a rejected client.
		start();
	}

	@Override
	public void run() {
		// Packet ids:
		// 1 login
		// 3 chat message
		// 4 disconnect, with reason
		// 5 online players - Format delivered: <online>/<max>
		// 6 keepalive
		// 7 console message
		// 8 motd
		// 9 memory - Format delivered: <free>;<max>
		// 10 perm - Format delivered: <permission node>:<value>
		// 11 plugin version
		// 12 Bukkit version
		// 13 cmd - Command sent as the user
		// 14 commandresult
		// 15 consolecmd - Executing console command
		// 17 player panel

		if (!allowed)
			return;
		int pid = -1;
		String data = null;
		try {
			while (true) {
				// disconnect() closes the input stream, so a read blocked in readInt throws rather
				// than waiting for this check.
				if (!server.isRunning() || disconnected)
					break;

				pid = in.readInt();

				if (pid == -1)
					break;

				data = in.readUTF();

				if (data == null || disconnected)
					break;

				if (pid == Packet.DISCONNECT)
					break;

				if (pid == Packet.KEEP_ALIVE)
					continue;
				if (pid == Packet.CHAT_MESSAGE) {
					// "<name>" is filled in and &-colour codes in the format become § codes before
					// the message is inserted. quoteReplacement keeps "$" and "\" in client text
					// literal. The message's own & codes are translated only with chat.color.
					// Without chat.use the line is dropped silently.
					String message = plugin.getChatFormat().replaceAll("<name>", user.getBasicName()).replaceAll("(?i)&([a-f0-9])", "§$1");
					message = message.replaceAll("<message>", Matcher.quoteReplacement(data));
					if (user.hasPermission("skylink.client.chat.color"))
						message = ChatColor.translateAlternateColorCodes('&', message);
					if (user.hasPermission("skylink.client.chat.use"))
						plugin.getServer().broadcastMessage(message);
				} else if (pid == Packet.COMMAND) {
					if (data.isEmpty())
						continue;
					if (!user.hasPermission("skylink.client.chat.cmd")) {
						sendPacket(Packet.MESSAGE, ChatColor.RED + "You are not allowed to send commands.");
						continue;
					}
					try {
						// The command runs with the SkyLinkUser as sender, so that user's
						// permissions apply. Throwable is caught so a failing command does not end
						// the session.
						plugin.getServer().dispatchCommand(user, data);
					} catch (Throwable e) {
						e.printStackTrace();
						sendPacket(Packet.MESSAGE, ChatColor.RED + "An error occured while executing this command.");
						continue;
					}
				} else if (pid == Packet.CONSOLE_COMMAND) {
					if (user.hasPermission("skylink.client.console.use")) {
						try {
							// The command runs as the server console, not as the user.
							plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), data);
						} catch (Exception e) {
							e.printStackTrace();
						}
						continue;
					}
					sendPacket(Packet.MESSAGE, ChatColor.RED + "You are not allowed to send commands from the console.");
					continue;
				} else if (pid == Packet.PLAYER) {
					// The payload is "action,target[,reason]", e.g. "0,Name,griefing" bans Name
					// with the message "griefing". An action the user lacks permission for is
					// ignored without a reply.
					String[] parts = data.split(",", 2);
					if (parts.length != 2)
						continue;
					int id;
					try {
						id = Integer.parseInt(parts[0]);
					} catch (NumberFormatException nfe) {
						continue;
					}
					if (id == 0 && user.hasPermission("skylink.client.player.ban")) {
						// Ban
						String[] targetParts = parts[1].split(",", 2);
						Player player = plugin.getServer().getPlayerExact(targetParts[0]);
						String msg = targetParts.length == 2 ? targetParts[1] : "You have been banned from this server!";
						if (player != null) {
							player.setBanned(true);
							// The ban is set right away, but the kick is scheduled with runTask so
							// it runs on the server's main thread rather than this network thread.
							plugin.getServer().getScheduler().runTask(plugin, () -> player.kickPlayer(msg));
						} else
							plugin.getServer().getOfflinePlayer(targetParts[0]).setBanned(true);
						plugin.getLogger().info("SkyLink user " + user.getBasicName() + " banned " + targetParts[0] + " for " + msg);
					} else if (id == 1 && user.hasPermission("skylink.client.player.kick")) {
						String[] targetParts = parts[1].split(",", 2);
						Player player = plugin.getServer().getPlayerExact(targetParts[0]);
						String msg = targetParts.length == 2 ? targetParts[1] : "You have been kicked from this server!";
						if (player != null) {
							plugin.getServer().getScheduler().runTask(plugin, () -> player.kickPlayer(msg));
							plugin.getLogger().info("SkyLink user " + user.getBasicName() + " kicked " + targetParts[0] + " for " + msg);
						}
					} else if (id == 2 && user.hasPermission("skylink.client.player.kick")) {
						String[] targetParts = parts[1].split(",", 2);
						String msg = targetParts.length == 2 ? targetParts[1] : "You have been kicked from this server!";
						// For action 2 the target field is ignored and every online player is
						// kicked, e.g. "2,x,Restart" kicks everyone with "Restart".
						for (Player player : plugin.getServer().getOnlinePlayers()) {
							plugin.getServer().getScheduler().runTask(plugin, () -> player.kickPlayer(msg));
						}
					}
				} else {
					// Any unknown packet id ends the session.
					sendPacket(Packet.DISCONNECT, "Invalid packet type. Is your client outdated?");
					break;
				}
			}
		} catch (SocketException se) {
			if (se.getMessage().equalsIgnoreCase("Connection reset") && data != null) {
				plugin.getLogger().info("User \"" + getUser().getBasicName() + "\" disconnected: " + data);
			} else {
				plugin.getLogger().severe("SkyLink user disconnected: " + se.getMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Cleanup runs on every exit path. When the last packet was DISCONNECT, its payload is
			// passed on as the client's own reason.
			if (!disconnected)
				disconnect();
			user.savePerms();
			if (pid == Packet.DISCONNECT)
				server.clientDisconnect(this, data);
			else
				server.disconnect(this);
			user.clearPermissions();
		}
	}

	public void sendPacket(Packet packet) {
		sendPacket(packet.getId(), packet.getData());
	}

	public void sendPacket(int i, String data) {
		if (disconnected)
			return;
		// Locking keeps each id/string pair together when the listeners, the message task and run
		// write concurrently.
		synchronized (this) {
			try {
				out.writeInt(i);
				out.writeUTF(data);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the node and its current value, e.g. "skylink.client.chat.see:true".
	 */
	public void sendPermCheck(String perm) {
		boolean res = user.hasPermission(perm);
		sendPacket(Packet.PERM_CHECK, perm + ":" + res);
		plugin.debug("Permission check \"" + perm + "\" with a value of " + res);
	}

	public void disconnect() {
		// The flag is set before the streams close, so concurrent sendPacket calls return instead
		// of writing to a closed stream.
		disconnected = true;
		try {
			in.close();
			out.flush();
			out.close();
			socket.close();
		} catch (IOException ioe) {
			plugin.getLogger().log(Level.SEVERE, "Failed to close connections!", ioe);
		}
	}

	public String getAddress() {
		return socket.getInetAddress().getHostAddress();
	}

	public SkyLinkUser getUser() {
		return user;
	}

	public boolean isVerified() {
		return veri;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public boolean disconnected() {
		return disconnected;
	}

	public void refreshPlayerPanel() {
		// "2," makes the client clear its list, then each "0,<name>" adds one online player.
		sendPacket(Packet.PLAYER, "2,"); // Reload
		for (Player player : plugin.getServer().getOnlinePlayers()) {
			sendPacket(Packet.PLAYER, "0," + player.getName());
		}
	}
}
