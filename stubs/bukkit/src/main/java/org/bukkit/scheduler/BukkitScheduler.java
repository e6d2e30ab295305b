/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Runs plug-in tasks on the server's main thread or off it; a tick is 50 ms, 20 a second. */
public class BukkitScheduler {
	private final ExecutorService main;
	private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "Scheduler");
		t.setDaemon(true);
		return t;
	});

	/** @param main runs the server's main thread */
	public BukkitScheduler(ExecutorService main) {
		this.main = main;
	}

	/** Runs the task on the main thread, after what is already queued there. */
	public BukkitTask runTask(final Plugin plugin, final Runnable task) {
		return new BukkitTask(main.submit(() -> logged(plugin, task)));
	}

	/** Runs the task after delay ticks, then every period ticks until it is cancelled. */
	public BukkitTask runTaskTimerAsynchronously(final Plugin plugin, final Runnable task, long delay, long period) {
		return new BukkitTask(pool.scheduleAtFixedRate(() -> logged(plugin, task), delay * 50, period * 50, TimeUnit.MILLISECONDS));
	}

	private static void logged(Plugin plugin, Runnable task) {
		try {
			task.run();
		} catch (RuntimeException e) {
			plugin.getLogger().log(Level.WARNING, "Task threw an exception", e);
		}
	}

	public void shutdown() {
		pool.shutdownNow();
	}
}
