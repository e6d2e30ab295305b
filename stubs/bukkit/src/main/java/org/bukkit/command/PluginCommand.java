/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	private final Plugin owner;
	private CommandExecutor executor;

	public PluginCommand(String name, Plugin owner) {
		super(name);
		this.owner = owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		if (!owner.isEnabled() || executor == null)
			return false;
		return executor.onCommand(sender, this, label, args);
	}
}
