/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
