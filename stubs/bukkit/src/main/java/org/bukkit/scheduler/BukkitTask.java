/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.scheduler;

import java.util.concurrent.Future;

public class BukkitTask {
	private final Future<?> future;

	BukkitTask(Future<?> future) {
		this.future = future;
	}

	public void cancel() {
		future.cancel(false);
	}
}
