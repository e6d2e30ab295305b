/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

/** The older chat event, fired beside AsyncPlayerChatEvent as a separate event type. */
@Deprecated
public class PlayerChatEvent extends PlayerEvent {
	private final String format;
	private final String message;
	private final Set<Player> recipients;

	public PlayerChatEvent(Player player, String format, String message, Set<Player> recipients) {
		super(player);
		this.format = format;
		this.message = message;
		this.recipients = recipients;
	}

	public String getFormat() {
		return format;
	}

	public String getMessage() {
		return message;
	}

	public Set<Player> getRecipients() {
		return recipients;
	}
}
