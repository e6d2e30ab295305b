/*
 * Covers the refusals and error paths of the same jobs, using StandIn as ServerJobsTest does. It
 * tests wrong handshakes, missing client permissions, config options passed to StandIn.start,
 * malformed data files and mistaken console commands. Messages are checked with logged against the
 * console log, or by awaiting a packet on a session.
 */
package net.talvonex.SkyLink.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.talvonex.SkyLink.StandIn;
import net.talvonex.SkyLink.StandIn.Conn;
import net.talvonex.SkyLink.util.Encryptor;

/** The rules and error paths that the server jobs rest on. */
public class ServerRulesTest {

	/**
	 * Sends name;encrypted password;protocol and returns the data of the first reply, which holds
	 * the refusal text when the login is refused.
	 */
	static String login(StandIn s, String name, String password, int protocol) throws Exception {
		return s.connect(name + ";" + Encryptor.encrypt(password) + ";" + protocol).first.getData();
	}

	@Test
	public void handshakeRefusals() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "skylink create carl pw", "skylink link carl Steve", "join Steve");
			// Protocol 5 is older and 7 newer than 6, the one that succeeds. A handshake with no
			// protocol field counts as an outdated client.
			assertEquals("Outdated client!", login(s, "bob", "pw", 5));
			assertEquals("Outdated server!", login(s, "bob", "pw", 7));
			assertEquals("Outdated client!", s.connect("bob;x").first.getData());
			assertEquals("No such account!", login(s, "nobody", "pw", 6));
			assertEquals("Incorrect password!", login(s, "bob", "wrong", 6));
			Conn c = s.login("bob", "pw");
			assertEquals("Already connected!", login(s, "bob", "pw", 6));
			// An open session that sends packet id 2 gets this message on id 4.
			c.send(2, "");
			c.await(4, "Invalid packet type. Is your client outdated?");
			// carl's account is linked to Steve, so banning the player Steve refuses carl's login.
			s.server.getOfflinePlayer("Steve").setBanned(true);
			assertEquals("You are banned from this server!", login(s, "carl", "pw", 6));
		}
	}

	@Test
	public void clientChatNeedsUseAndColourPermissions() throws Exception {
		// start takes config lines. With this format, &a before the name is translated along with
		// the message.
		try (StandIn s = StandIn.start("default-chat-format: &a<name>: <message>")) {
			s.run("skylink create bob pw", "skylink create carl pw", "skylink perms add user bob skylink.client.chat.use",
					"skylink perms add user bob skylink.client.chat.color");
			// carl has no chat.use right, so this line must never reach the log.
			s.login("carl", "pw").send(3, "not allowed");
			Conn c = s.login("bob", "pw");
			// With chat.color, &c becomes §c, and the $5 must pass through unchanged. bob's
			// session must stay open.
			c.send(3, "&cred costs $5");
			s.awaitLog("§abob: §cred costs $5");
			assertFalse(s.logged("not allowed"));
			assertFalse(c.closed);
		}
	}

	@Test
	public void clientCommandsNeedPermissions() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "join Steve");
			Conn c = s.login("bob", "pw");
			// Without chat.cmd or console.use, ids 13 and 15 are answered on id 14 with refusals.
			// Nothing runs, so carl is never created.
			c.send(13, "skylink list");
			c.await(14, "You are not allowed to send commands.");
			c.send(15, "skylink create carl pw");
			c.await(14, "You are not allowed to send commands from the console.");
			// bob is not opped, and Steve is still online at the end.
			c.send(17, "1,Steve");
			assertFalse(s.plugin.getAccountManager().rawAccountExists("carl"));
			// chat.cmd alone lets the line reach the command, which still refuses because bob
			// lacks skylink.cmd.list.
			s.run("skylink perms add user bob skylink.client.chat.cmd");
			c.send(13, "skylink list");
			c.await(14, "You are not allowed to use this command!");
			assertTrue(s.server.getPlayerExact("Steve") != null);
		}
	}

	@Test
	public void oldChatEventIsUsedWhenConfigured() throws Exception {
		try (StandIn s = StandIn.start("use-old-chat-event: true")) {
			s.run("skylink create bob pw", "skylink perms add user bob skylink.client.chat.see", "join Steve");
			Conn c = s.login("bob", "pw");
			s.run("chat Steve hello");
			c.await(3, "<Steve> hello");
			// The pause lets any duplicate arrive before the count, which must be exactly one with
			// the old chat event too.
			Thread.sleep(200);
			assertEquals(1, c.packets.stream().filter(p -> p.getId() == 3 && p.getData().contains("hello")).count());
		}
	}

	@Test
	public void configuredBanMessageReachesBannedSessions() throws Exception {
		// The configured text must replace the ban message both when banning Steve ends carl's
		// linked session and when the console bans bob.
		try (StandIn s = StandIn.start("default-ban-message: Gone for good")) {
			s.run("skylink create bob pw", "skylink create carl pw", "skylink link carl Steve", "skylink perms op bob", "join Steve");
			Conn bob = s.login("bob", "pw");
			Conn carl = s.login("carl", "pw");
			bob.send(17, "0,Steve");
			carl.await(4, "Gone for good");
			s.run("skylink ban bob");
			bob.await(16, "Gone for good");
		}
	}

	@Test
	public void afterLogoutTheNextSessionIsTheOneCommandsReach() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw");
			Conn first = s.login("bob", "pw");
			// The first session logs out with a reason on id 4. The kick must then reach the
			// second session.
			first.send(4, "Logging out");
			s.awaitLog("User \"bob\" disconnected: Logging out");
			Conn second = s.login("bob", "pw");
			s.run("skylink kick bob bye");
			second.await(16, "bye");
		}
	}

	@Test
	public void configAndAccountFilesAreReadStrictly() throws Exception {
		File root = Files.createTempDirectory("files").toFile();
		File data = new File(root, "plugins/SkyLink");
		new File(data, "Accounts").mkdirs();
		int port = StandIn.freePort();
		// port appears twice, the second time with a value that is not a number. The server must
		// still start on the first port, and debug-mode must be read.
		Files.write(new File(data, "config.txt").toPath(), ("port: " + port + "\nport: many\ndebug-mode: true\n").getBytes());
		// An account file with no password line must not load.
		Files.write(new File(data, "Accounts/nopass.txt").toPath(), "banned:false\n".getBytes());
		// In this account file, "banned: true" has a space after the colon and must not read as
		// banned.
		Files.write(new File(data, "Accounts/bob.txt").toPath(), "password:x\nbanned: true\n".getBytes());
		try (StandIn s = new StandIn(root)) {
			s.awaitLog("SkyLink server started on port " + port);
			s.awaitLog("[Debug] Debug mode enabled!");
			assertFalse(s.plugin.getAccountManager().rawAccountExists("nopass"));
			assertFalse(s.plugin.getAccountManager().getRawAccount("bob").isBanned());
		}
	}

	@Test
	public void accountCommandErrors() throws Exception {
		try (StandIn s = StandIn.start()) {
			// The errors come in this order: create without a password, a repeated create of bob
			// (which keeps the first password), kicks of an unknown and of an offline account,
			// double ban and unban, delete and link of unknown accounts, and help with a
			// non-number and with page 2 of 1.
			s.run("skylink create bob", "skylink create bob pw", "skylink create bob other", "skylink kick nobody",
					"skylink kick bob", "skylink ban bob", "skylink ban bob", "skylink unban bob", "skylink unban bob",
					"skylink delete nobody", "skylink link nobody Steve", "skylink help x", "skylink help 2");
			for (String expected : new String[] { "Usage: skylink create <name> <password>", "Account 'bob' exists already!",
					"Account \"nobody\" doesn't exist!", "bob is not online!", "Account \"bob\" is already banned!",
					"Account \"bob\" is already unbanned!", "Account \"nobody\" does not exist!",
					"\"x\" is not a valid number", "SkyLink Help (§b2§6/§b1§6)" })
				assertTrue(s.logged(expected), expected);
			assertEquals(Encryptor.encrypt("pw"), s.plugin.getAccountManager().getRawAccount("bob").getPassword());
			// Steve is not opped and gets the refusal in red.
			s.run("join Steve", "chat Steve /skylink create a b");
			assertTrue(s.output().contains("[to Steve] §cYou are not allowed to use this command!"));
		}
	}

	@Test
	public void permissionRules() throws Exception {
		try (StandIn s = StandIn.start()) {
			// A bare "-" and ":" are not valid nodes, and a leading minus adds a node as false.
			// Errors are expected for a target other than user or group, for a missing group or
			// account, for an existing group, and for deop of an account that is not opped.
			s.run("skylink create bob pw", "skylink perms add user bob -", "skylink perms add user bob :",
					"skylink perms add user bob -skylink.cmd.list", "skylink perms add nobody bob x",
					"skylink perms add group nogroup x", "skylink perms setgroup bob nogroup", "skylink perms op nobody",
					"skylink perms creategroup default", "skylink perms deop bob");
			for (String expected : new String[] { "Not a valid permission node!", "added with a value of false",
					"You can only add perms to a user or a group!", "No such group: nogroup", "No such account: nobody",
					"Group already exists: default", "Account \"bob\" isn't opped!" })
				assertTrue(s.logged(expected), expected);
			SkyLinkPermHolder bob = new SkyLinkPermHolder(s.plugin, "bob");
			bob.loadPerms();
			assertFalse(bob.hasPerm("skylink.cmd.list"));
			// No loadPerms before this check: a right added to the default group must show in
			// bob's holder without a reload.
			s.run("skylink perms add group default skylink.cmd.kick");
			assertTrue(bob.hasPerm("skylink.cmd.kick"));
			// After * is added and reloaded, cmd.list must be true even though bob holds
			// -skylink.cmd.list.
			s.run("skylink perms add user bob *");
			bob.loadPerms();
			assertTrue(bob.hasPerm("skylink.cmd.list"));
		}
	}
}
