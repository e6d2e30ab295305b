package net.talvonex.SkyLink.server;

import java.util.ArrayList;
import java.util.Map;

import net.talvonex.SkyLink.util.Encryptor;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Bukkit command executor class
 * @see CommandExecutor
 *
 */
public class SkyLinkCmd implements CommandExecutor {
	private SkyLinkPlugin plugin; //plugin instance
	/**
	 * Entries with a null perm are listed to everyone, others only to holders of that node. Array
	 * order sets the page order.
	 */
	private CmdDesc[] help = new CmdDesc[] { //help command list
			new CmdDesc("skylink help [page]", "Shows command help", null),
			new CmdDesc("skylink create <name> <password>",
					"Creates a SkyLink account", "skylink.cmd.create"),
			new CmdDesc("skylink delete <name>",
					"Deletes the specified SkyLink account",
					"skylink.cmd.delete"),
			new CmdDesc("skylink ban <name>",
					"Bans the specified SkyLink account", "skylink.cmd.ban"),
			new CmdDesc("skylink unban <name>",
					"Unbans the specified SkyLink account", "skylink.cmd.unban"),
			new CmdDesc("skylink link <name> [player]",
					"Links the SkyLink account to the player",
					"skylink.cmd.link"),
			new CmdDesc("skylink unlink <name>",
					"Unlinks the SkyLink account", "skylink.cmd.unlink"),
			new CmdDesc("skylink kick <name>",
					"Kicks the specified SkyLink account", "skylink.cmd.kick"),
			new CmdDesc("skylink perms", "Shows the permissions menu", null) };
	private CmdDesc[] perms = new CmdDesc[] {

	};

	public SkyLinkCmd(SkyLinkPlugin plugin) {
		this.plugin = plugin; // set plugin
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// player stays null for the console. Branches that default to the sender's own name test
		// it.
		Player player = null; // set to null
		if (sender instanceof Player)
			player = (Player) sender; // set to sender if sender is player
		if (args.length >= 1) { // command needs at least 1 argument
			if (args[0].equalsIgnoreCase("create")) { // skylink create
				if (noPerm(sender, "skylink.cmd.create")) // check permission
					return true;
				// With two arguments a player creates an account under their own name. With three
				// arguments the console names the account, and a player giving three is refused.
				if (args.length == 2 || args.length == 3) { // 2 or 3
															// arguments
															// required
					String name; // name
					String password; // password
					if (args.length == 2) { // 2 arguments
						// The console cannot fall back on its own name, so it must give one.
						if (player == null) // if not player
							return usage(sender,
									"skylink create <name> <password>"); // /skylink create <name> <password>
						name = player.getName(); // set name to player name
						// Only the encrypted form of the password reaches the raw account data.
						password = Encryptor.encrypt(args[1]); // set password
																// to encrypted
																// arg 1
					} else { // then 3 arguments
						if (player != null) // if player
							return msg(sender, ChatColor.RED
									+ "Usage: /skylink create <password>"); // /skylink
																			// create
																			// <password>
						name = args[1]; // name is arg 1
						password = Encryptor.encrypt(args[2]); // encrypt and
																// set
																// password is
																// arg 2
					}
					// An existing name is refused, so an account is never overwritten.
					if (plugin.getAccountManager().rawAccountExists(name)) { // if
																				// account
																				// exists
																				// for
																				// name
						msg(sender, ChatColor.RED + "Account '" + name
								+ "' exists already!"); // inform user
						return true; // return true
					} else { // if account doesn't exist
						// create user data
						SkyLinkRawUserData raw = new SkyLinkRawUserData(name,
								password); // init raw data
						plugin.getAccountManager().addRawAccount(raw); // add
																		// account
						sender.sendMessage(ChatColor.GREEN + "Account '" + name
								+ "' created!"); // inform
					}
				} else { // then usage is true
					// This usage text covers both forms; the optional name is for the console.
					usage(sender, "skylink create [name] <password>"); // /skylink
																		// create
																		// [name]
																		// <password>
					return true; // return true
				}
			} else if (args[0].equalsIgnoreCase("help")) { // help
				return helpCmd(sender, args, "SkyLink", help); // /skylink help
			} else if (args[0].equalsIgnoreCase("kick")) { // skylink kick
				return kickCmd(sender, args); // /skylink kick <name>
			} else if (args[0].equalsIgnoreCase("list")) { // skylink list
				if (noPerm(sender, "skylink.cmd.list")) // check permission
					return true;
				String s = ""; // init result list
				// Names are comma-joined, e.g. "a, b, c". The header is always sent, but the name
				// line only when someone is connected.
				for (String name : plugin.getSkyLinkServer().getConnected()) { // loop
																				// through
																				// connected
					if (s.isEmpty()) // if empty,
						s = name; // set to first
					else
						// not empty,
						s += ", " + name; // add on to list
				}
				sender.sendMessage(ChatColor.GOLD + "Connected SkyLink users: "); // inform
																					// user
				if (!s.isEmpty()) // if result list is not empty
					sender.sendMessage(ChatColor.AQUA + s); // then inform user
															// of result
				return true; // return true
			} else if (args[0].equalsIgnoreCase("delete")) { // skylink delete
				if (noPerm(sender, "skylink.cmd.delete")) // check permission
					return true;
				if (args.length != 2) // if not 2 arguments,
					return usage(sender, "skylink delete <name>"); // /skylink
																	// delete
																	// <name>
				String name = args[1]; // set name to arg 1
				SkyLinkRawUserData raw = plugin.getAccountManager()
						.getRawAccount(name); // get raw account
				if (raw == null) // if null,
					return msg(sender, ChatColor.RED + "Account \"" + name
							+ "\" does not exist!"); // then inform user and
														// return true
				if (raw.isLinked()) // if is linked
					if (player != null) { // if player
						// A linked account needs skylink.cmd.delete.other unless it is linked to
						// this very player. The console always needs it for a linked account, and
						// an unlinked account needs only the base node.
						if (!raw.getLinked().equals(player.getName())) // if
																		// user
																		// data
																		// isn't
																		// linked
																		// to
																		// player
							if (noPerm(sender, "skylink.cmd.delete.other")) // if
																			// no
																			// perms
																			// for
																			// other
																			// accounts
								return true; // return true
					} else if (noPerm(sender, "skylink.cmd.delete.other")) // console
																			// &
																			// no
																			// perms
																			// for
																			// other
																			// accounts
						return true; // return true
				// The live session is dropped first, then the raw account, then the manager's
				// copy. Only a loaded account has a session to disconnect.
				SkyLinkUser user = plugin.getAccountManager().getAccount(name); // get
																				// loaded
																				// account
				if (user != null) // if loaded
					plugin.getSkyLinkServer().disconnect(user.getThread(),
							"This account has been deleted."); // disconnect
				plugin.deleteAccount(name); // delete raw account
				plugin.getAccountManager().removeAccount(name); // delete saved
																// account
				sender.sendMessage(ChatColor.GREEN + "Account \"" + name
						+ "\" deleted successfully."); // inform user
			} else if (args[0].equalsIgnoreCase("link")) { // skylink link
				return linkCmd(sender, args, true); // skylink link <name>
													// [player]
			} else if (args[0].equalsIgnoreCase("unlink")) { // skylink unlink
				return linkCmd(sender, args, false); // skylink unlink <name>
			} else if (args[0].equalsIgnoreCase("ban")) { // skylink ban
				return banCmd(sender, args, true); // skylink ban <name>
			} else if (args[0].equalsIgnoreCase("unban")) { // skylink unban
				return banCmd(sender, args, false); // skylink unban <name>
			} else if (args[0].equalsIgnoreCase("perms")) { // skylink perms
				// Only subcommands the sender may use are listed. With none allowed, nothing is
				// sent.
				if (args.length == 1) { // if no arguments,
					if (sender.hasPermission("skylink.cmd.perms.add")) // if
																		// has
																		// add
																		// permission
						sender.sendMessage(def(
								"skylink perms add <group/user> <name> <permission node>",
								"Gives the permission node to the user or group")); // add
																					// def
					if (sender.hasPermission("skylink.cmd.perms.remove")) // if
																			// has
																			// remove
																			// permission
						sender.sendMessage(def(
								"skylink perms remove <group/user> <name> <permission node>",
								"Takes the permission node from the user or group")); // remove
																						// def
					if (sender.hasPermission("skylink.cmd.perms.setgroup")) // if
																			// has
																			// setgroup
																			// permission
						sender.sendMessage(def(
								"skylink perms setgroup <user> <group>",
								"Sets the group of the user")); // setgroup
																// command
																// definition
					if (sender.hasPermission("skylink.cmd.perms.creategroup")) // if
																				// has
																				// creategroup
																				// permission
						sender.sendMessage(def("skylink perms creategroup <name>",
								"Creates a permissions group")); // creategroup
																	// command
																	// def
					if (sender.hasPermission("skylink.cmd.perms.op")) // if has
																		// op
																		// permission
						sender.sendMessage(def("skylink perms op <name>",
								"Sets target account as Op")); // op command
																// def
					if (sender.hasPermission("skylink.cmd.perms.deop")) // if
																		// has
																		// deop
																		// permission
						sender.sendMessage(def("skylink perms deop <name>",
								"Removes Op status from target account")); // deop
																			// command
																			// def
				} else if (args[1].equalsIgnoreCase("add")) { // skylink perms
																// add
					if (noPerm(sender, "skylink.cmd.perms.add")) // check
																	// permission
						return true; // return true
					else if (args.length != 5) // if not 5 arguments
						return usage(
								sender,
								"skylink perms add <group/user> <name> <permission node>"); // show
																											// add
																											// usage
					int i = -1; // set i to -1
					// i is 0 for a group and 1 for a user; any other word stops here.
					if (args[2].equalsIgnoreCase("group")) // if they are adding
															// to a group
						i = 0; // set i to 0
					else if (args[2].equalsIgnoreCase("user")) // if they are
																// adding to a
																// user
						i = 1; // set i to 1
					else
						return msg(sender, ChatColor.RED
								+ "You can only add perms to a user or a group!"); // tell
																					// them
																					// that
																					// they
																					// can
																					// only
																					// add
																					// perms
																					// to
																					// a
																					// user
																					// or
																					// group
					if (i == 0) { // if it is to a group
						if (!plugin.getAccountManager().groupExists(args[3])) // if
																				// group
																				// doesn't
																				// exist
							return msg(sender, ChatColor.RED
									+ "No such group: " + args[3]); // inform
																	// them
						SkyLinkPermGroup group = plugin.getAccountManager()
								.getGroup(args[3]); // get group
						if (group.hasPermission(args[4])) // if they already have
															// the node
							return msg(sender, ChatColor.RED + "Group \""
									+ args[3] + "\" already has the node "
									+ args[4] + "!");
						// tell them the group already has the node
						String node = args[4]; // set node to arg 4
						// Rejects "-" alone, which would leave an empty node after stripping, and
						// nodes that are exactly ":" or "/". matches() tests the whole string, so
						// "a:b" passes. charAt(0) needs a non-empty node.
						if ((node.charAt(0) == '-' && node.length() == 1) // if
																			// only
																			// node
																			// is
																			// -
								|| node.matches("[:/]")) // if node is : or /
							return msg(sender, ChatColor.RED
									+ "Not a valid permission node!"); // return
																		// true
																		// and
																		// inform
																		// them
																		// this
																		// isn't
																		// a
																		// valid
																		// node
						boolean value = true; // set value to true
						// A leading "-" marks a negated node: "-fly.use" is stored as "fly.use"
						// with value false. Stripping happens after validation, so a lone "-" was
						// already refused.
						if (node.startsWith("-")) { // if node starts with -
							node = node.substring(1, node.length()); // remove
																		// first
																		// character
																		// from
																		// node
							value = false; // set value to false
						}
						group.addPerm(node, value); // add permission
						// Connected members of this group get a perm check for the changed node,
						// so their clients hear of it without reconnecting. This relies on
						// getAccount returning a loaded account for every connected name.
						for (String s : plugin.getSkyLinkServer()
								.getConnected()) { // loop through connected
													// SkyLink users
							SkyLinkUser user = plugin.getAccountManager()
									.getAccount(s); // get account
							if (user.getGroup().equals(args[3])) // if is in this
																	// group
								user.getThread().sendPermCheck(node); // send
																		// perm
																		// check
						}
						sender.sendMessage(ChatColor.YELLOW
								+ "Permission node " + node
								+ " added with a value of " + value); // inform
																		// them
						return true; // return true
					} else { // if it is to a user
						// getAccount only returns loaded accounts. An account that exists but is
						// not loaded is handled below through a temporary holder.
						SkyLinkPermHolder user = plugin.getAccountManager()
								.getAccount(args[3]); // get loaded user
						boolean fake = false; // set fake to false
						// The temporary holder reads the stored perms, is changed, and is saved
						// after the change. Loaded users are not saved here; they are sent a perm
						// check instead.
						if (user == null) { // if user is null
							if (!plugin.getAccountManager().rawAccountExists(
									args[3])) // if account does not exist
								return msg(sender, ChatColor.RED
										+ "No such account: " + args[3]); // tell
																			// them
																			// this
																			// account
																			// does
																			// not
																			// exist
							user = new SkyLinkPermHolder(plugin, args[3]); // create
																			// fake
																			// user
							user.loadPerms(); // load perms
							fake = true; // set fake
						}
						if (user.hasPerm(args[4])) // if they already have the
													// node
							return msg(sender, ChatColor.RED + "Account \""
									+ args[3] + "\" already has the node "
									+ args[4] + "!"); // inform them
						String node = args[4]; // set node
						if ((node.charAt(0) == '-' && node.length() == 1) // if
																			// only
																			// node
																			// is
																			// -
								|| node.matches("[:/]")) // if node is : or /
							return msg(sender, ChatColor.RED
									+ "Not a valid permission node!"); // return
																		// true
																		// and
																		// inform
																		// them
																		// this
																		// isn't
																		// a
																		// valid
																		// node
						boolean value = true; // set value to true
						if (node.startsWith("-")) { // if node starts with -
							node = node.substring(1, node.length()); // remove
																		// first
																		// character
																		// '-'
							value = false; // set value to false
						}
						user.addPerm(node, value); // add perm
						// Only the temporary holder is written back. Nothing else keeps its
						// changes once this method returns.
						if (fake)
							user.savePerms(); // save if fake
						else {
							// The cast holds because a non-fake user came from getAccount.
							// Granting "*" can change the result of every node the user holds, so
							// a check is sent for each of them as well as for "*".
							SkyLinkUser slu = (SkyLinkUser) user; // SkyLink
																	// user
							if (node.equalsIgnoreCase("*")) // if is "*"
								for (Map.Entry<String, Boolean> nodes : slu
										.getPerms()) // loop through perms of
														// player
									slu.getThread().sendPermCheck(
											nodes.getKey()); // send client perm
																// check for
																// current node
							slu.getThread().sendPermCheck(node); // send perm
																	// check
						}
						sender.sendMessage(ChatColor.YELLOW
								+ "Permission node " + node
								+ " added with a value of " + value); // inform
																		// them
					} // done
				} else if (args[1].equalsIgnoreCase("remove")) { // skylink
																	// perms
																	// remove
					if (noPerm(sender, "skylink.cmd.perms.remove"))
						// check perms
						return true; // return true
					else if (args.length != 5) // if not 5 arguments
						return usage(
								sender,
								"skylink perms remove <group/user> <name> <permission node>");
					// show remove usage
					int i = -1; // set i to -1
					// The same group/user switch as add, with 0 for a group and 1 for a user.
					if (args[2].equalsIgnoreCase("group")) // if modifying group
						i = 0; // set i to 0
					else if (args[2].equalsIgnoreCase("user")) // if modifying
																// user
						i = 1; // set i to 1
					else
						return msg(sender, ChatColor.RED
								+ "You can only add perms to a user or a group!");
					// say they can only add perms to a user or group
					if (i == 0) { // if it is group
						if (!plugin.getAccountManager().groupExists(args[3])) // if
																				// group
																				// doesn't
																				// exist
							return msg(sender, ChatColor.RED
									+ "No such group: " + args[3]); // inform
																	// them
						SkyLinkPermGroup group = plugin.getAccountManager()
								.getGroup(args[3]); // get group
						if (!group.hasPermission(args[4])) // if they don't
															// have the node
							return msg(sender, ChatColor.RED + "Group \""
									+ args[3] + "\" already doesn't have the node "
									+ args[4] + "!");
						// inform them that the group doesn't have the node
						String node = args[4]; // set node
						group.removePerm(node); // remove perm
						// Same push as for add: connected members of the group are told about the
						// removed node.
						for (String s : plugin.getSkyLinkServer()
								.getConnected()) { // loop through connected
													// SkyLink users
							SkyLinkUser user = plugin.getAccountManager()
									.getAccount(s); // get account
							if (user.getGroup().equals(args[3])) // if is in this
																	// group
								user.getThread().sendPermCheck(node); // send
																		// perm
																		// check
						}
						sender.sendMessage(ChatColor.YELLOW
								+ "Permission node " + node + " removed!");
						// inform them
						return true; // return
					} else { // if it is user
						SkyLinkPermHolder user = plugin.getAccountManager()
								.getAccount(args[3]); // get loaded user
						boolean fake = false; // set fake to false
						if (user == null) { // if user is null
							if (!plugin.getAccountManager().rawAccountExists(
									args[3])) // if account does not exist
								return msg(sender, ChatColor.RED
										+ "No such account: " + args[3]); // tell
																			// them
																			// this
																			// account
																			// does
																			// not
																			// exist
							user = new SkyLinkPermHolder(plugin, args[3]); // create
																			// fake
																			// user
							user.loadPerms(); // load perms
							fake = true; // set fake
						}
						// Removal needs the exact node text to be present; the message covers the
						// case where it is absent.
						if (!user.hasPerm(args[4])) // if they don't have the node
							return msg(sender, ChatColor.RED + "Account \""
									+ args[3] + "\" already doesn't has the node "
									+ args[4] + "!"); // inform
						String node = args[4]; // set node
						user.removePerm(node); // remove perm
						// An offline holder is saved; a loaded user gets a perm check for the
						// removed node instead.
						if (fake)
							user.savePerms(); // save if fake
						else
							((SkyLinkUser) user).getThread().sendPermCheck(
									node); // send perm check
						sender.sendMessage(ChatColor.YELLOW
								+ "Permission node " + node + " removed!"); // inform
																			// them
					} // done
				} else if (args[1].equalsIgnoreCase("setgroup")) { // skylink
																	// perms
																	// setgroup
					if (noPerm(sender, "skylink.cmd.perms.setgroup")) // check
																		// perms
						return true;
					if (args.length != 4) // if not 4 arguments
						return usage(sender, "skylink perms setgroup <user> <group>"); // usage
					SkyLinkPermHolder user = plugin.getAccountManager()
							.getAccount(args[2]); // get user
					boolean fake = false; // set fake to false
					// The group is checked before the account, so no temporary holder is loaded
					// for a bad group name.
					if (!plugin.getAccountManager().groupExists(args[3])) // if
																			// group
																			// doesn't
																			// exist
						return msg(sender, ChatColor.RED + "No such group: "
								+ args[3]); // inform
					if (user == null) { // if user is null
						if (!plugin.getAccountManager().rawAccountExists(
								args[2])) // and if user doesn't exist
							return msg(sender, ChatColor.RED
									+ "No such account: " + args[2]); // inform
																		// sender
						else {
							user = new SkyLinkPermHolder(plugin, args[2]); // create
																			// user
							user.loadPerms(); // load perms
							fake = true; // set fake
						}
					}
					// Only the temporary holder is saved below. A loaded user keeps the change in
					// its live object, and no perm check is sent.
					user.setGroup(args[3]); // set group
					sender.sendMessage(ChatColor.YELLOW + "Group of " + args[2]
							+ " set to " + args[3]); // inform
					if (fake)
						user.savePerms(); // save if fake
					else
						return true; // return true. This is unnecessary as it
										// would go past
										// last if statement
				} else if (args[1].equalsIgnoreCase("creategroup")) { // skylink
																		// perms
																		// creategroup
					if (noPerm(sender, "skylink.cmd.perms.creategroup")) // check
																			// perms
						return true; // return
					else if (args.length != 3) // not 3 length,
						return usage(sender, "skylink perms creategroup <name>"); // usage
					else {
						// Duplicate group names are refused before createGroup runs.
						if (plugin.getAccountManager().groupExists(args[2])) // if
																				// group
																				// already
																				// exists
							return msg(sender, ChatColor.RED
									+ "Group already exists: " + args[2]); // inform
																			// them
						plugin.getAccountManager().createGroup(args[2]);
						// create group
						sender.sendMessage(ChatColor.YELLOW + "Group \""
								+ args[2] + "\" created!"); // inform them
					}
				} else if (args[1].equalsIgnoreCase("show")) {
					if (noPerm(sender, "skylink.cmd.perms.show")) // tell them
																	// they have
																	// no perms
						return true;
					if (args.length != 4) // if not 4 arguments,
						return usage(sender,
								"skylink perms show <user/group> <name>");
					// show usage
					int i = -1; // set i to -1
					// The same group/user switch, used for the read-only listing.
					if (args[2].equalsIgnoreCase("group")) // if group,
						i = 0; // set i to 0
					else if (args[2].equalsIgnoreCase("user")) // if user,
						i = 1; // set i to 1
					else
						return msg(sender, ChatColor.RED
								+ "You can only check the perms of a user or a group!"); // could
																							// not
																							// find
																							// the
																							// type
																							// to
																							// check
																							// -
																							// inform
					if (i == 0) { // if group,
						if (!plugin.getAccountManager().groupExists(args[3])) // group
																				// doesn't
																				// exist
							return msg(sender, ChatColor.RED
									+ "No such group: " + args[3]); // inform
																	// them
						SkyLinkPermGroup group = plugin.getAccountManager()
								.getGroup(args[3]); // get group
						sender.sendMessage(ChatColor.GOLD + "Group: "
								+ ChatColor.AQUA + args[3]); // inform them
						String nodes = ""; // set nodes to ""
						// Negated values print with a "-" prefix, the same form add accepts. For
						// example {a=true, b=false} gives "a, -b", in getPerms iteration order.
						for (Map.Entry<String, Boolean> entry : group.getPerms()) { // loop
																						// through
																						// perms
																						// info
																						// in
																						// group
							if (nodes.isEmpty()) // if nodes are empty,
								nodes = (entry.getValue() ? "" : "-") // set
																		// nodes
																		// to
																		// first
																		// index
										+ entry.getKey(); // with key
							else
								// not empty
								nodes += ", " + (entry.getValue() ? "" : "-") // add
																				// more
																				// to
																				// node
										+ entry.getKey(); // add it on as well

						}
						sender.sendMessage(ChatColor.GOLD + "Permission nodes: "
								+ ChatColor.AQUA + nodes); // inform them
						return true;
					} else { // user
						SkyLinkPermHolder user = plugin.getAccountManager()
								.getAccount(args[3]); // get user
						// This is a read-only view: the temporary holder is loaded but never
						// saved.
						if (user == null) { // if null,
							if (!plugin.getAccountManager().rawAccountExists(
									args[3])) // user doesn't exist
								return msg(sender, ChatColor.RED
										+ "No such account: " + args[3]); // inform
																			// sender
							user = new SkyLinkPermHolder(plugin, args[3]); // create
																			// user
							user.loadPerms(); // load perms
						}
						sender.sendMessage(ChatColor.GOLD + "Account: "
								+ ChatColor.AQUA + args[3]); // inform sender
						String nodes = ""; // set nodes to ""
						for (Map.Entry<String, Boolean> entry : user.getPerms()) { // loop
																						// through
																						// perms
																						// info
																						// of
																						// user
							if (nodes.isEmpty()) // if nodes is empty,
								nodes = (entry.getValue() ? "" : "-") // set
																		// index
																		// 0 to
																		// perm
										+ entry.getKey(); // add key
							else
								nodes += ", " + (entry.getValue() ? "" : "-") // else,
																				// add
																				// to
																				// string
										+ entry.getKey(); // add on
						}
						sender.sendMessage(ChatColor.GOLD + "Permission nodes: "
								+ ChatColor.AQUA + nodes); // inform sender
						return true;
					}
				} else if (args[1].equalsIgnoreCase("op")) {
					if (noPerm(sender, "skylink.cmd.perms.op")) {
						// check perms
						return true;
						// return true
					}
					if (args.length != 3) {
						// usage
						return usage(sender, "skylink perms op <name>");
					}
					SkyLinkPermHolder user = plugin.getAccountManager()
							.getAccount(args[2]);
					// get user
					boolean fake = false; // set fake to false
					if (user == null) {
						// if null,
						if (!plugin.getAccountManager()
								.rawAccountExists(args[2])) {
							// if user doesn't exist,
							return msg(sender, ChatColor.RED
									+ "No such account: " + args[2]);
							// inform sender
						} else {
							user = new SkyLinkPermHolder(plugin, args[2]);
							// create user
							user.loadPerms();
							// load perms
							fake = true; // set fake to true
						}
					}
					// An account that is already op is refused, so the log line below records only
					// real changes.
					if (user.isOp()) { // if is op
						return msg(sender, ChatColor.RED + "Account \""
								+ args[2] + "\" is already op!");
						// inform sender
					} else {
						// An online user is told directly and an offline holder is saved. Both
						// cases are logged with the sender's name.
						user.setOp(true);
						// set op to true
						if (fake)
							user.savePerms();
						// save perms if fake user
						else
							((SkyLinkUser) user)
									.sendMessage(ChatColor.YELLOW
											+ "You are now Op!");
						// tell user he's op
						sender.sendMessage(ChatColor.YELLOW + "Account \""
								+ args[2] + "\" is now op!");
						// then tell sender the account is opped
						plugin.getLogger().info(
								"CommandSender \"" + sender.getName()
										+ "\" opped account \"" + args[2]
										+ '"');
						// log the op
					}
				} else if (args[1].equalsIgnoreCase("deop")) { // skylink perms deop
					if (noPerm(sender, "skylink.cmd.perms.deop")) { // check
																	// perms
						return true; // no perms, return true
					}
					if (args.length != 3) { // if not 3 arguments
						return usage(sender, "skylink perms deop <name>"); // usage
					}
					SkyLinkPermHolder user = plugin.getAccountManager() // get
																			// user
																			// to
																			// deop
							.getAccount(args[2]);
					boolean fake = false; // set fake to false
					if (user == null) { // if user isn't loaded
						if (!plugin.getAccountManager()
								.rawAccountExists(args[2])) { // and RAW user
																// doesn't
																// exist
							return msg(sender, ChatColor.RED
									+ "No such account: " + args[2]); // inform
																		// sender
						} else {
							user = new SkyLinkPermHolder(plugin, args[2]); // create
																			// fake
																			// user
							user.loadPerms(); // load perms into him
							fake = true; // set fake
						}
					}
					if (!user.isOp()) { // if user isn't op
						return msg(sender, ChatColor.RED + "Account \""
								+ args[2] + "\" isn't opped!"); // inform sender
					} else {
						// This mirrors op: offline holders are saved, online users are told, and
						// every deop is logged.
						user.setOp(false); // set op status to false
						if (fake)
							user.savePerms(); // if fake, save perms
						else
							((SkyLinkUser) user).sendMessage(ChatColor.YELLOW
									+ "You are no longer Op!"); // tell user he
																// isn't op
																// anymore
						sender.sendMessage(ChatColor.YELLOW
								+ "Account \""
								+ args[2] // tell sender the account is deopped
								+ "\" is no longer op!");
						plugin.getLogger().info(
								"CommandSender \"" + sender.getName()
										+ "\" deopped account \"" + args[2]
										+ "\"");
						// log sender deopped account
					}
				}
			}
		} else {
			return helpCmd(sender, args, "SkyLink", help);
			// show help if no arguments
		}
		// Every finished or unknown subcommand returns true, so Bukkit never prints the plugin.yml
		// usage text.
		return true; // fallback:: return true
	}

	/**
	 * The "/" prefix is added only for players, since console commands are typed without it.
	 * Returning true lets callers return the result directly.
	 */
	private boolean usage(CommandSender sender, String usage) {
		sender.sendMessage(ChatColor.RED
				+ "Usage: " + (sender instanceof Player ? "/" : "") + usage);
		// show reason, then actual usage
		return true; // return true
	}

	private boolean msg(CommandSender sender, String message) {
		sender.sendMessage(message); // inform
		return true; // return true
	}

	/**
	 * Returns true when the permission is missing and the message has been sent, so callers return
	 * at once.
	 */
	private boolean noPerm(CommandSender sender, String perm) {
		if (!sender.hasPermission(perm)) {// if no permission,
			sender.sendMessage(ChatColor.RED
					+ "You are not allowed to use this command!"); // inform
			return true;
		} else
			return false;
	}

	private String def(String cmd, String desc) {
		return ChatColor.GOLD + cmd + ChatColor.AQUA + " - " + desc; // def
																		// format
	}

	/**
	 * Ban and unban share this path and differ only in permission node, usage text and flag
	 * direction.
	 */
	private boolean banCmd(CommandSender sender, String[] args, boolean ban) {
		if (ban) { // if ban,
			if (noPerm(sender, "skylink.cmd.ban")) // check ban perms
				return true;
		} else if (noPerm(sender, "skylink.cmd.unban")) // check unban perms
			return true;
		if (args.length != 2) // if arg length isn't 2
			return usage(sender, "skylink " + (ban ? "" : "un") + "ban <name>"); // show
																					// usage
		SkyLinkRawUserData raw = plugin.getAccountManager().getRawAccount(
				args[1]); // get RAW user
		if (raw == null) // if user doesn't exist
			return msg(sender, ChatColor.RED + "Account \"" + args[1]
					+ "\" doesn't exist!"); // inform sender
		else {
			if (raw.isBanned()) { // if is banned
				if (ban) { // if ban,
					return msg(sender, ChatColor.RED + "Account \""
							+ args[1] + "\" is already banned!"); // already
																	// banned
				} else {
					// Unbanning only clears the flag, because a banned account has no session here
					// to restore.
					raw.setBanned(false); // set banned to false
					sender.sendMessage(ChatColor.GREEN + "Account \""
							+ args[1] + "\" unbanned."); // unban
				}
			} else {
				if (!ban) { // isn't banned
					return msg(sender, ChatColor.RED + "Account \""
							+ args[1] + "\" is already unbanned!"); // already
																	// unbanned
				} else { // not banned, specify ban
					// The flag is set before the loaded session is kicked. An account that is not
					// loaded only gets the flag.
					raw.setBanned(true); // set banned to true
					SkyLinkUser user = plugin.getAccountManager().getAccount(
							args[1]); // get loaded user
					if (user != null)
						plugin.getSkyLinkServer().kick(user.getThread(),
								plugin.getDefaultBanMessage()); // kick the banned user
					sender.sendMessage(ChatColor.GREEN + "Account \""
							+ args[1] + "\" banned."); // then tell sender
				}
			}
		}
		return true; // return true
	}

	private boolean kickCmd(CommandSender sender, String[] args) {
		if (noPerm(sender, "skylink.cmd.kick"))
			// check permission
			return true; // if no permission, return true
		// The account must exist and be loaded. The optional message is every word from args[2]
		// on, joined by single spaces: "kick bob no spam" gives "no spam".
		if (args.length <= 1)
			// if not >1 arguments
			return usage(sender, "skylink kick <name> [message]"); // return
																	// usage
		SkyLinkRawUserData raw = plugin.getAccountManager()
				.getRawAccount(args[1]); // get rawAccount
		if (raw == null)
			// if not exist
			return msg(sender,
					ChatColor.RED + "Account \"" + args[1] + "\" doesn't exist!"); // inform that it does not
		SkyLinkUser user = plugin.getAccountManager().getAccount(args[1]); // get online player
		// The two errors are kept apart: an unknown account versus a known account with no loaded
		// session.
		if (user == null)
			// if not online
			return msg(sender, ChatColor.RED + args[1] + " is not online!"); // inform
		String msg = "You have been kicked from this server!"; // set msg
		if (args.length > 2) { // if there is a custom reason
			msg = args[2]; // set msg to arg 3
			for (int i = 3; i < args.length; i++)
				msg += " " + args[i]; // add on remaining
		}
		plugin.getSkyLinkServer().kick(user.getThread(), msg); // kick known user
		sender.sendMessage(ChatColor.GREEN + "Account \"" + args[1] + "\" kicked."); // inform user
		return true;
	}

	/**
	 * Link and unlink share this path; each checks its own permission node.
	 */
	private boolean linkCmd(CommandSender sender, String[] args, boolean link) {
		if (link) { // link command
			if (noPerm(sender, "skylink.cmd.link")) // check perms
				return true;
		} else { // unlink command
			if (noPerm(sender, "skylink.cmd.unlink")) // check perms
				return true;
		}
		String usage = "skylink " + (link ? "" : "un") + "link <name>"; // usage!
		// Two arguments act on the sender's own player name. Three arguments name another player,
		// and only link accepts that form.
		if (args.length != 2 && args.length != 3)
			// not 2 or 3 arguments
			return usage(sender, usage + " [player]"); // return usage, with
														// optional player
		SkyLinkRawUserData raw = plugin.getAccountManager().getRawAccount(
				args[1]); // get raw user
		if (raw != null) { // if isn't null....
			Player player = null; // set player to null
			if (sender instanceof Player)
				// if is a player,
				player = (Player) sender; // set to sender
			// The console has no player name of its own, so it must use the three-argument link
			// form.
			if (args.length == 2) { // using my own player
				if (player == null)
					// if console is sender with args 2
					return usage(sender, usage + " <player>"); // return usage
				else { // sender is player
					if (link) {
						raw.setLink(player.getName());
						// set account link to user
						player.sendMessage(ChatColor.GREEN + "Account \""
								+ args[1] + "\" linked to "
								+ player.getName()); // tell user
					} else {
						// Unlinking stores null, which clears the link.
						raw.setLink(null);
						// set to null
						player.sendMessage(ChatColor.GREEN + "Account \""
								+ args[1] + "\" unlinked"); // tell user
					}
				}
			} else if (link) { // link command with 3 arguments. Unlink only
								// takes 2
				raw.setLink(args[2]);
				// set link to arg 3
				sender.sendMessage(ChatColor.GREEN + "Account \"" + args[1]
						+ "\" linked to " + args[2]);
				// tell sender
			} else {
				return usage(sender, usage);
				// usage
			}
		} else { // account does not exist
			return msg(sender, ChatColor.RED + "Account \"" + args[1]
					+ "\" doesn't exist!");
		}
		return true;
	}

	private boolean helpCmd(CommandSender sender, String[] args, String title,
			CmdDesc[] help) {
		// The page changes only when exactly two arguments are given, so "help 2 x" shows page 1.
		// The no-argument call from onCommand also lands on page 1.
		int page = 1;
		// set page to 1. Could be edited with arguments
		if (args.length == 2) { // if a page is given
			try {
				// A non-numeric page stops with an error. A page past max still prints the header
				// with that number and no lines.
				page = Integer.parseInt(args[1]);
				// parse arg 2
			} catch (NumberFormatException nfe) {
				return msg(sender, ChatColor.RED + "\"" + args[1]
						+ "\" is not a valid number");
				// if failed, inform sender
			}
		}
		ArrayList<String> lines = new ArrayList<String>();
		// init lines arraylist (combination of '/' and definition) for current
		// page
		int max = 1;
		// max page amount
		int cmdCount = 0;
		// amount of commands
		for (int i = 0; i < help.length; i++) { // loop through help array
			CmdDesc c = help[i]; // set CommandDesc
			// Page bounds use the index i into help, not the count of permitted entries, so hidden
			// entries still take slots: page 2 covers help[10] to help[19]. At most 10 lines are
			// kept, and a page of 0 or less matches nothing.
			if ((c.getPerm() == null) || sender.hasPermission(c.getPerm())) {
				// if is ok to display (sender has permission or not defined)
				if ((lines.size() < 10) && (i >= ((page - 1) * 10))
						&& (i <= ((((page - 1) * 10) + 9))))
					// if range is ok and page is good
					lines.add((sender instanceof Player ? "/" : "")
							+ c.asDef()); // add line
				// max is checked before cmdCount rises, so it grows when 11, 21 and so on commands
				// have already been counted. 12 permitted commands give max 2, while 11 give max
				// 1.
				if ((cmdCount > 10) && ((cmdCount % 10) == 1)) {
					// max needs update
					max++; // update max
				}
				cmdCount++; // increment cmdCount
			}
		}
		sender.sendMessage(ChatColor.GOLD + title + " Help ("
				+ ChatColor.AQUA + page + ChatColor.GOLD + "/" + ChatColor.AQUA
				+ max + ChatColor.GOLD + ")"); // show header
		for (String s : lines) { // loop through lines
			sender.sendMessage(s); // show line
		}
		return true;
	}

	/**
	 * A null perm means the entry is shown to every sender. As an inner class, asDef uses the
	 * outer def format.
	 */
	private class CmdDesc {
		private String cmd, desc, perm;

		private CmdDesc(String cmd, String desc, String perm) {
			this.cmd = cmd;
			this.desc = desc;
			this.perm = perm;
		}

		public String asDef() {
			return def(cmd, desc);
		}

		public String getPerm() {
			return perm;
		}
	}
}
