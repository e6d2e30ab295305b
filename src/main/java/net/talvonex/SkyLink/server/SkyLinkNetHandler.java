/*
 * Logging handler that mirrors each log record to clients with console.see. It prefixes the record
 * with local time and level and strips ANSI colour escapes. After close it ignores further
 * records.
 */
package net.talvonex.SkyLink.server;

import java.util.Calendar;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Pattern;

import net.talvonex.SkyLink.util.Packet;

public class SkyLinkNetHandler extends Handler {
	private boolean running = true;
	private SkyLinkPlugin plugin;
	private Pattern pattern;
	public SkyLinkNetHandler(SkyLinkPlugin plugin) {
		this.plugin = plugin;
		// Matches escapes with three numeric parameters, such as ESC[0;32;1m. The bare reset ESC[m
		// is removed separately when the line is built.
		pattern = Pattern.compile("\u001B\\[[0-9]+;[0-9]+;[0-9]+m");
	}

	@Override
	public void close() throws SecurityException {
		running = false;
		plugin.getLogger().info("Console logger closed");
	}

	@Override
	public void flush() {

	}

	@Override
	public void publish(LogRecord record) {
		if (!running)
			return;
		// Minutes and seconds are zero-padded but the hour is not, so 9h 5m 7s gives "9:05:07".
		String sec = Calendar.getInstance().get(Calendar.SECOND)+"";
		if (sec.length() == 1) {
			sec = "0" + sec;
		}
		String min = Calendar.getInstance().get(Calendar.MINUTE)+"";
		if (min.length() == 1) {
			min = "0" + min;
		}
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String pref = hour + ":" + min + ":" + sec + " [" + record.getLevel().toString() + "] ";
		String msg = record.getMessage();
		String formatted = pref + pattern.matcher(msg).replaceAll("").replaceAll("\u001B\\[m", "");
		plugin.getSkyLinkServer().sendPacketAll(new Packet(Packet.CONSOLE, formatted), "skylink.client.console.see");
	}
}
