/* Bukkit API stand-in (stubs/): what the stand-in's two chat events share; not a Bukkit type. */
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

/** A player's chat line; the format takes the player's name and the message (%1$s, %2$s). */
abstract class ChatEvent extends PlayerEvent {
	private final String format;
	private final String message;
	private final Set<Player> recipients;

	ChatEvent(Player player, String format, String message, Set<Player> recipients) {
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
