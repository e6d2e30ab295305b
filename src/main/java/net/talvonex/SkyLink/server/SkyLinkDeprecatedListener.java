/*
 * Relays synchronous chat to SkyLinkListener.chat, so linked clients see the formatted line, and
 * skips chat that reaches no recipients.
 */
package net.talvonex.SkyLink.server;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class SkyLinkDeprecatedListener implements Listener {
	private SkyLinkListener listen;

	public SkyLinkDeprecatedListener(SkyLinkListener listen) {
		this.listen = listen;
	}

	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void playerChat(PlayerChatEvent event) {
		if (event.getRecipients().isEmpty())
			return;
		listen.chat(event.getFormat(), event.getMessage(), event.getPlayer().getName());
	}
}
