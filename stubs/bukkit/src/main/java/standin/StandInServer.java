/*
 * Stand-in for the Bukkit game server (stubs/), which no registry here serves. It loads one plug-in
 * jar by its plugin.yml as the game server does (data folder plugins/<name> under the working
 * directory), enables it, and runs each line of standard input as a console command, all on one main
 * thread as the game server does. Players are only names: its own commands are join, chat, quit, op
 * and stop.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
	private static final String USAGE = "Stand-in commands: join <player>, chat <player> <text>, quit <player>, op <player>, stop";
	private final File root;
	final PrintStream out;
	private final Logger logger = Logger.getAnonymousLogger();
	/** The main thread: enabling, disabling, console lines and the plug-in's tasks for it run there in turn. */
	private final ExecutorService main = Executors.newSingleThreadExecutor(r -> mainThread = new Thread(r, "Server thread"));
	private volatile Thread mainThread;
	private final BukkitScheduler scheduler = new BukkitScheduler(main);
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, PluginCommand> commands = new ConcurrentHashMap<String, PluginCommand>();
	/** Every player seen, online or not, by lower-case name; a ban stays on the record. */
	private final Map<String, StandInPlayer> players = new ConcurrentHashMap<String, StandInPlayer>();
	private final ConsoleCommandSender console = new Console();
	private JavaPlugin plugin;

	/**
	 * @param root the server's folder, which holds plugins/
	 * @param out where the server log and the players' messages are printed
	 */
	public StandInServer(File root, final PrintStream out) {
		this.root = root;
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) {
				out.println(new SimpleDateFormat("HH:mm:ss").format(new Date(r.getMillis())) + " [" + r.getLevel() + "] " + r.getMessage());
				if (r.getThrown() != null)
					r.getThrown().printStackTrace(out);
			}

			public void flush() {
				out.flush();
			}

			public void close() {
			}
		});
	}

	/** Loads the plug-in in the jar (or class folder) by its plugin.yml and enables it. */
	public JavaPlugin load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null)
			throw new FileNotFoundException("No plugin.yml in " + jar);
		PluginDescriptionFile desc;
		try (InputStream in = yml.openStream()) {
			desc = new PluginDescriptionFile(in);
		}
		plugin = Class.forName(desc.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
		for (String name : desc.getCommands())
			commands.put(name.toLowerCase(), new PluginCommand(name, plugin));
		File plugins = new File(root, "plugins");
		plugins.mkdirs();
		plugin.init(this, desc, new File(plugins, desc.getName()));
		logger.info("Enabling " + desc.getName() + " v" + desc.getVersion());
		onMain(() -> {
			plugin.setEnabled(true);
			return null;
		});
		return plugin;
	}

	/** Runs the work on the main thread and waits for it. */
	private <T> T onMain(Callable<T> work) {
		try {
			return main.submit(work).get();
		} catch (ExecutionException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	boolean isPrimaryThread() {
		return Thread.currentThread() == mainThread;
	}

	/** Runs one console line on the main thread; false for stop. */
	public boolean handle(String line) {
		return onMain(() -> console(line));
	}

	private boolean console(String line) {
		String[] w = line.trim().split(" ", 3);
		String cmd = w[0].toLowerCase();
		int need = cmd.equals("chat") ? 3 : Arrays.asList("join", "quit", "op").contains(cmd) ? 2 : 0;
		if (w.length < need) {
			logger.info(USAGE);
		} else if (cmd.equals("stop")) {
			return false;
		} else if (cmd.equals("join")) {
			join(w[1]);
		} else if (cmd.equals("op")) {
			player(w[1]).setOp(true);
			logger.info("Opped " + w[1]);
		} else if (need > 0 && !player(w[1]).isOnline()) {
			logger.info(w[1] + " is not online");
		} else if (cmd.equals("quit")) {
			quit(player(w[1]));
		} else if (cmd.equals("chat")) {
			chat(player(w[1]), w[2]);
		} else if (!cmd.isEmpty()) {
			dispatchCommand(console, line.trim());
		}
		return true;
	}

	public void join(String name) {
		StandInPlayer p = player(name);
		if (p.isBanned()) {
			logger.info(name + " was refused: banned");
			return;
		}
		if (p.isOnline())
			return;
		p.online = true;
		PlayerJoinEvent e = new PlayerJoinEvent(p, ChatColor.YELLOW + p.getName() + " joined the game.");
		pluginManager.callEvent(e);
		broadcastMessage(e.getJoinMessage());
	}

	public void quit(StandInPlayer p) {
		p.online = false;
		PlayerQuitEvent e = new PlayerQuitEvent(p, ChatColor.YELLOW + p.getName() + " left the game.");
		pluginManager.callEvent(e);
		broadcastMessage(e.getQuitMessage());
	}

	void kick(StandInPlayer p, String reason) {
		PlayerKickEvent e = new PlayerKickEvent(p, ChatColor.YELLOW + p.getName() + " left the game.");
		pluginManager.callEvent(e);
		p.online = false;
		logger.info(p.getName() + " was kicked: " + reason);
		broadcastMessage(e.getLeaveMessage());
	}

	/** A chat line, or with a leading slash a command run as the player. */
	public void chat(StandInPlayer p, String text) {
		if (text.startsWith("/")) {
			dispatchCommand(p, text.substring(1));
			return;
		}
		Set<Player> recipients = new HashSet<Player>(Arrays.asList(getOnlinePlayers()));
		AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, "<%1$s> %2$s", text, recipients);
		pluginManager.callEvent(e);
		pluginManager.callEvent(new PlayerChatEvent(p, e.getFormat(), text, recipients));
		String message = String.format(e.getFormat(), p.getName(), text);
		for (Player r : recipients)
			r.sendMessage(message);
		logger.info(message);
	}

	/** Disables the plug-in and stops the scheduler and the main thread; a second call does nothing. */
	public void stop() {
		if (main.isShutdown())
			return;
		onMain(() -> {
			if (plugin != null && plugin.isEnabled())
				plugin.setEnabled(false);
			return null;
		});
		scheduler.shutdown();
		main.shutdown();
	}

	public StandInPlayer player(String name) {
		return players.computeIfAbsent(name.toLowerCase(), n -> new StandInPlayer(this, name));
	}

	public Logger getLogger() {
		return logger;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public StandInPlayer getOfflinePlayer(String name) {
		return player(name);
	}

	public Player getPlayerExact(String name) {
		StandInPlayer p = players.get(name.toLowerCase());
		return p != null && p.isOnline() ? p : null;
	}

	public Player[] getOnlinePlayers() {
		List<Player> online = new ArrayList<Player>();
		for (StandInPlayer p : players.values())
			if (p.isOnline())
				online.add(p);
		return online.toArray(new Player[online.size()]);
	}

	public int getMaxPlayers() {
		return 20;
	}

	public String getBukkitVersion() {
		return "1.0-standin";
	}

	public String getMotd() {
		return "A SkyLink stand-in server";
	}

	public int broadcastMessage(String message) {
		Player[] online = getOnlinePlayers();
		for (Player p : online)
			p.sendMessage(message);
		logger.info(message);
		return online.length;
	}

	/** Runs "name args..." through the plug-in command of that name. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] parts = commandLine.split(" ");
		PluginCommand cmd = commands.get(parts[0].toLowerCase());
		if (cmd == null) {
			sender.sendMessage("Unknown command. " + USAGE);
			return false;
		}
		if (!cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length)))
			sender.sendMessage("Usage: /" + cmd.getName());
		return true;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	/** The console has every permission; what it is sent goes to the server log. */
	private class Console implements ConsoleCommandSender {
		public void sendMessage(String message) {
			logger.info(message);
		}

		public String getName() {
			return "CONSOLE";
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public boolean isOp() {
			return true;
		}

		public void setOp(boolean value) {
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java -jar bukkit-standin.jar <plugin.jar>");
			System.exit(2);
		}
		StandInServer server = new StandInServer(new File("."), System.out);
		server.load(new File(args[0]));
		server.logger.info(USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.handle(line))
			;
		server.stop();
		System.exit(0);
	}
}
