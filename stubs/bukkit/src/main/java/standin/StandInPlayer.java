/* A player of the Bukkit stand-in (stubs/): a name that is online or not, banned or not, op or not. */
package standin;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissibleBase;

public class StandInPlayer implements Player {
	private final StandInServer server;
	private final String name;
	private final PermissibleBase perms = new PermissibleBase(this);
	volatile boolean online = false;
	private volatile boolean banned = false;
	private volatile boolean op = false;

	StandInPlayer(StandInServer server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isBanned() {
		return banned;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean value) {
		op = value;
	}

	public boolean hasPermission(String node) {
		return perms.hasPermission(node);
	}

	public void sendMessage(String message) {
		server.out.println("[to " + name + "] " + message);
	}

	/** As on the game server, only the main thread may kick. */
	public void kickPlayer(String message) {
		if (!server.isPrimaryThread())
			throw new IllegalStateException("A player can only be kicked on the main thread");
		if (online)
			server.kick(this, message);
	}
}
