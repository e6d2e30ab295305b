/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

/** The chat event SkyLink listens to unless its config asks for the old one. */
public class AsyncPlayerChatEvent extends ChatEvent {
	public AsyncPlayerChatEvent(Player player, String format, String message, Set<Player> recipients) {
		super(player, format, message, recipients);
	}
}
