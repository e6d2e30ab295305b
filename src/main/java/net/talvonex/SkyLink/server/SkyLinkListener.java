/*
 * Bridges Bukkit player events to connected clients. Chat, join, quit and kick messages go to
 * clients with chat.see, and player-panel updates go to clients with player.see: "0,name" adds a
 * player and "1,name" removes one. Kicking a banned player also bans and disconnects the SkyLink
 * accounts linked to that player.
 */
package net.talvonex.SkyLink.server;

import net.talvonex.SkyLink.util.Packet;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class SkyLinkListener implements Listener {
	private SkyLinkPlugin plugin;

	public SkyLinkListener(SkyLinkPlugin plugin) {
		this.plugin = plugin;
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void playerChatAsync(AsyncPlayerChatEvent event) {
		// In old-chat-event mode this handler sends nothing, leaving the relay to the
		// PlayerChatEvent handler, which calls the same chat method.
		if (plugin.useOldChatEvent())
			return;

		if (event.getRecipients().isEmpty())
			return;
		chat(event.getFormat(), event.getMessage(), event.getPlayer().getName());
	}

	void chat(String format, String chat, String player) {
		// The format takes the player first and the message second, e.g. "<%1$s> %2$s" with "p1"
		// and "hi" gives "<p1> hi", after which & colour codes are translated.
		String message = ChatColor.translateAlternateColorCodes('&', String.format(format, player, chat));

		plugin.getSkyLinkServer().sendPacketAll(new Packet(Packet.CHAT_MESSAGE, message), "skylink.client.chat.see");
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void playerJoin(PlayerJoinEvent event) {
		// The panel update goes out before the message checks, so it is sent even when the join
		// message is suppressed.
		plugin.getSkyLinkServer().sendPacketAll(new Packet(Packet.PLAYER, "0," + event.getPlayer().getName()), "skylink.client.player.see");
		if (event.getJoinMessage() == null)
			return;
		if (event.getJoinMessage().isEmpty())
			return;
		plugin.getSkyLinkServer().sendPacketAll(new Packet(Packet.CHAT_MESSAGE, event.getJoinMessage()), "skylink.client.chat.see");
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void playerLeave(PlayerQuitEvent event) {
		plugin.getSkyLinkServer().sendPacketAll(new Packet(Packet.PLAYER, "1," + event.getPlayer().getName()), "skylink.client.player.see");
		if (event.getQuitMessage() == null)
			return;
		if (event.getQuitMessage().isEmpty())
			return;
		plugin.getSkyLinkServer().sendPacketAll(new Packet(Packet.CHAT_MESSAGE, event.getQuitMessage()), "skylink.client.chat.see");
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void playerKick(PlayerKickEvent event) {
		// Each raw account linked to the banned player's name is marked banned, and a session it
		// has open is closed with the default ban message.
		if (event.getPlayer().isBanned()) {
			for (SkyLinkRawUserData raw : plugin.getAccountManager().getRawAccounts()) {
				if (raw == null)
					continue;
				if (!raw.isLinked())
					continue;
				if (raw.getLinked().equals(event.getPlayer().getName())) {
					plugin.debug("Banned account \"" + raw.getUsername() + "\"");
					SkyLinkUser account = plugin.getAccountManager().getAccount(raw.getUsername());
					raw.setBanned(true);
					if (account != null)
						plugin.getSkyLinkServer().disconnect(account.getThread(), plugin.getDefaultBanMessage());
				}
			}
		}
		if (event.getLeaveMessage() != null)
			if (!event.getLeaveMessage().isEmpty())
				plugin.getSkyLinkServer().sendPacketAll(new Packet(Packet.CHAT_MESSAGE, event.getLeaveMessage()), "skylink.client.chat.see");
		plugin.getSkyLinkServer().sendPacketAll(new Packet(Packet.PLAYER, "1," + event.getPlayer().getName()), "skylink.client.player.see");
	}
}
