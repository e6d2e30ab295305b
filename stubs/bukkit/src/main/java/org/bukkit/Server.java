/* Bukkit API stand-in (stubs/): only the members SkyLink calls; the game server supplies the real one. */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	Logger getLogger();

	BukkitScheduler getScheduler();

	PluginManager getPluginManager();

	PluginCommand getPluginCommand(String name);

	OfflinePlayer getOfflinePlayer(String name);

	Player getPlayerExact(String name);

	Player[] getOnlinePlayers();

	int getMaxPlayers();

	String getBukkitVersion();

	String getMotd();

	int broadcastMessage(String message);

	boolean dispatchCommand(CommandSender sender, String commandLine);

	ConsoleCommandSender getConsoleSender();
}
