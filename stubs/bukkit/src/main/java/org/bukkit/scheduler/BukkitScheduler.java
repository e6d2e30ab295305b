/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Runs plug-in tasks off the main thread; a tick is 50 ms, 20 a second. */
public class BukkitScheduler {
	private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "Scheduler");
		t.setDaemon(true);
		return t;
	});

	/** Runs the task after delay ticks, then every period ticks until it is cancelled. */
	public BukkitTask runTaskTimerAsynchronously(final Plugin plugin, final Runnable task, long delay, long period) {
		return new BukkitTask(pool.scheduleAtFixedRate(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				plugin.getLogger().log(Level.WARNING, "Task threw an exception", e);
			}
		}, delay * 50, period * 50, TimeUnit.MILLISECONDS));
	}

	public void shutdown() {
		pool.shutdownNow();
	}
}
