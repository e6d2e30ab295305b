/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.command;

public abstract class Command {
	private final String name;

	protected Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Runs the command; false when it was used wrongly. */
	public abstract boolean execute(CommandSender sender, String label, String[] args);
}
