/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

/** The older chat event, fired beside AsyncPlayerChatEvent; neither type is the other's, so a handler gets one. */
@Deprecated
public class PlayerChatEvent extends ChatEvent {
	public PlayerChatEvent(Player player, String format, String message, Set<Player> recipients) {
		super(player, format, message, recipients);
	}
}
