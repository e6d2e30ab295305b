/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player is kicked, before the player goes offline. */
public class PlayerKickEvent extends PlayerEvent {
	private final String leaveMessage;

	public PlayerKickEvent(Player player, String leaveMessage) {
		super(player);
		this.leaveMessage = leaveMessage;
	}

	public String getLeaveMessage() {
		return leaveMessage;
	}
}
