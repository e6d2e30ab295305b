/*
 * Broadcasts status to all clients on each run: online/max player count, and free/max heap in
 * bytes divided by 1000. A keepalive is added on every fifth run.
 */
package net.talvonex.SkyLink.server;

import net.talvonex.SkyLink.util.Packet;

public class SkyLinkMessageThread implements Runnable {
	private SkyLinkPlugin plugin;
	private int keepalive = 0;

	public SkyLinkMessageThread(SkyLinkPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		keepalive++;
		// The counter goes 1 to 4 without sending; at 5 it sends the keepalive and resets to 0.
		if (keepalive == 5) {
			plugin.getSkyLinkServer().sendPacketAll(new Packet(Packet.KEEP_ALIVE, ""));
			keepalive = 0;
		}
		plugin.getSkyLinkServer().sendPacketAll(new Packet(Packet.PLAYER_AMOUNT, plugin.getServer().getOnlinePlayers().length + "/" + plugin.getServer().getMaxPlayers()));

		long memfree = Runtime.getRuntime().freeMemory() / 1000L;
		long memmax = Runtime.getRuntime().maxMemory() / 1000L;
		plugin.getSkyLinkServer().sendPacketAll(new Packet(Packet.MEMORY, memfree + ";" + memmax));
	}
}
