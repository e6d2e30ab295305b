/*
 * Runs each server job end to end through the plug-in that StandIn loads. Console and player
 * actions go in through run, client sessions through login and the packets of a Conn. Assertions
 * read the log, the output sent to players, the account manager or files in the data folder. Most
 * tests open a fresh StandIn in try-with-resources, so it is closed after each test. s01 builds
 * its own data folder first so that it can check loading on start and saving on close.
 */
package net.talvonex.SkyLink.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import net.talvonex.SkyLink.StandIn;
import net.talvonex.SkyLink.StandIn.Conn;
import net.talvonex.SkyLink.util.Encryptor;

/** One test a server job, through the plug-in as the stand-in host loads it. */
public class ServerJobsTest {

	/**
	 * Reads the whole file in the platform's default charset. The tests use it on config, account
	 * and permission files.
	 */
	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void s01EnableLoadsFilesAndDisableSavesThem() throws Exception {
		File root = Files.createTempDirectory("s1").toFile();
		File data = new File(root, "plugins/SkyLink");
		new File(data, "Accounts").mkdirs();
		new File(data, "Permissions/Groups").mkdirs();
		// These files exist before StandIn starts, so the plug-in must load them on enable. The
		// password line holds the encrypted form that Encryptor.encrypt gives.
		Files.write(new File(data, "Accounts/alice.txt").toPath(), ("password:" + Encryptor.encrypt("pw") + "\nbanned:false\nlinked:Steve\n").getBytes());
		Files.write(new File(data, "Permissions/Groups/admins.txt").toPath(), "skylink.cmd.list:true\n".getBytes());
		StandIn s = new StandIn(root);
		try {
			// The folder had no config.txt, so finding one with port 23456 shows that a default
			// config was written on start.
			assertTrue(read(new File(data, "config.txt")).contains("port: 23456"));
			s.awaitLog("SkyLink server started on port 23456");
			assertEquals("Steve", s.plugin.getAccountManager().getRawAccount("alice").getLinked());
			assertTrue(s.plugin.getAccountManager().getGroup("admins").hasPermission("skylink.cmd.list"));
			assertTrue(s.plugin.getAccountManager().groupExists("default"));
			// A successful login proves the loaded encrypted password matches pw.
			s.login("alice", "pw").close();
			s.run("skylink create bob pw");
		} finally {
			s.close();
		}
		// The files for bob and the default group are only checked after close, so these lines
		// test the save on shutdown.
		assertTrue(read(new File(data, "Accounts/bob.txt")).contains("password:" + Encryptor.encrypt("pw")));
		assertTrue(new File(data, "Permissions/Groups/default.txt").exists());
		// The check is true only once a connect to 23456 fails. A connect that succeeds returns
		// false.
		StandIn.await(() -> {
			try (Socket c = new Socket("127.0.0.1", 23456)) {
				return false;
			} catch (IOException e) {
				return true;
			}
		}, "port 23456 closed");
	}

	@Test
	public void s02HelpListsOnlyPermittedEntries() throws Exception {
		try (StandIn s = StandIn.start()) {
			// Steve is not opped. The console help must list the create entry, while Steve's help
			// shows only the entries he may use.
			s.run("skylink", "join Steve", "chat Steve /skylink help");
			assertTrue(s.logged("skylink create <name> <password>"));
			assertTrue(s.output().contains("[to Steve] /§6skylink help [page]"));
			assertFalse(s.output().contains("[to Steve] /§6skylink create"));
		}
	}

	@Test
	public void s03CreateByConsoleAndByPlayer() throws Exception {
		try (StandIn s = StandIn.start()) {
			// From the console, create takes a name and a password. An opped player gives only a
			// password, and the account takes the player's name, Steve.
			s.run("skylink create bob secret", "op Steve", "join Steve", "chat Steve /skylink create pw2");
			assertEquals(Encryptor.encrypt("secret"), s.plugin.getAccountManager().getRawAccount("bob").getPassword());
			assertEquals(Encryptor.encrypt("pw2"), s.plugin.getAccountManager().getRawAccount("Steve").getPassword());
		}
	}

	@Test
	public void s04DeleteEndsSessionAndRemovesFile() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw");
			// saveData writes bob's file now, so the test can see it vanish after delete.
			s.plugin.saveData();
			File f = new File(s.plugin.getDataFolder(), "Accounts/bob.txt");
			assertTrue(f.exists());
			Conn c = s.login("bob", "pw");
			s.run("skylink delete bob");
			// The open session must receive the deletion notice on id 4.
			c.await(4, "This account has been deleted.");
			assertFalse(f.exists());
			assertFalse(s.plugin.getAccountManager().rawAccountExists("bob"));
		}
	}

	@Test
	public void s05BanKicksAndRefusesLoginUntilUnban() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw");
			Conn c = s.login("bob", "pw");
			s.run("skylink ban bob");
			c.await(16, "You have been banned from this server!");
			// connect sends the raw handshake, name;encrypted password;6. The data of first holds
			// the refusal text.
			assertEquals("You are banned from this server!", s.connect("bob;" + Encryptor.encrypt("pw") + ";6").first.getData());
			s.run("skylink unban bob");
			s.login("bob", "pw").close();
		}
	}

	@Test
	public void s06LinkAndUnlink() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "skylink link bob Alex");
			assertEquals("Alex", s.plugin.getAccountManager().getRawAccount("bob").getLinked());
			// A player who gives link only the account name links that account to himself, here
			// replacing Alex with Steve.
			s.run("op Steve", "join Steve", "chat Steve /skylink link bob");
			assertEquals("Steve", s.plugin.getAccountManager().getRawAccount("bob").getLinked());
			s.run("chat Steve /skylink unlink bob");
			assertFalse(s.plugin.getAccountManager().getRawAccount("bob").isLinked());
		}
	}

	@Test
	public void s07KickEndsSessionWithMessage() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw");
			Conn c = s.login("bob", "pw");
			s.run("skylink kick bob no spam please");
			c.await(16, "no spam please");
			// After the reason arrives, the test also waits until the connection is closed.
			StandIn.await(() -> c.closed, "closed connection");
		}
	}

	@Test
	public void s08ListShowsConnectedAccounts() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "skylink create carl pw");
			s.login("bob", "pw");
			s.login("carl", "pw");
			s.run("skylink list");
			// The awaited line expects both names joined by a comma and a space, with bob first.
			s.awaitLog("bob, carl");
		}
	}

	@Test
	public void s09PermsReachLiveSessionsAndFilesOfOfflineOnes() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink perms", "skylink create bob pw", "skylink create carl pw");
			// perms with no arguments prints its usage, checked here by the deop entry.
			assertTrue(s.logged("skylink perms deop <name>"));
			Conn c = s.login("bob", "pw");
			// A right added to the user, or below to the default group, must reach the live
			// session as node:true on id 10.
			s.run("skylink perms add user bob skylink.client.console.see");
			c.await(10, "skylink.client.console.see:true");
			s.run("skylink perms add group default skylink.client.chat.use");
			c.await(10, "skylink.client.chat.use:true");
			// carl is offline, so these edits must land in Permissions/carl.txt. A leading minus
			// stores the node with the value false.
			s.run("skylink perms add user carl -skylink.client.chat.see", "skylink perms add user carl skylink.cmd.list", "skylink perms creategroup mods",
					"skylink perms setgroup carl mods", "skylink perms op carl");
			String carl = read(new File(s.plugin.getDataFolder(), "Permissions/carl.txt"));
			assertTrue(carl.contains("group: mods") && carl.contains("op: true") && carl.contains("skylink.client.chat.see: false"), carl);
			// show lists the negated node with its minus. deop and remove then rewrite the same
			// file, checked below.
			s.run("skylink perms show user carl", "skylink perms deop carl", "skylink perms remove user carl skylink.cmd.list");
			assertTrue(s.logged("-skylink.client.chat.see"));
			carl = read(new File(s.plugin.getDataFolder(), "Permissions/carl.txt"));
			assertTrue(carl.contains("op: false") && !carl.contains("skylink.cmd.list"), carl);
		}
	}

	@Test
	public void s10LoginSendsPermissionsVersionsMotdAndPlayers() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "skylink perms op bob", "join Steve");
			// bob is opped and Steve has joined, so each awaited packet must carry the value
			// given, including bob's opped right and the plug-in's own version.
			Conn c = s.login("bob", "pw");
			c.await(10, "skylink.client.player.kick:true");
			c.await(12, "1.0-standin");
			c.await(11, s.plugin.getDescription().getVersion());
			c.await(8, "A SkyLink stand-in server");
			c.await(17, "0,Steve");
			s.awaitLog("User \"bob\" logged in.");
		}
	}

	@Test
	public void s10HandshakeThatFailsClosesItsSocketAndLoginGoesOn() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw");
			// A socket that connects and closes without sending anything makes one handshake fail.
			// The login after it must still finish within 8 seconds.
			new Socket("127.0.0.1", s.port).close();
			assertTimeoutPreemptively(Duration.ofSeconds(8), () -> s.login("bob", "pw"));
			try (Socket silent = new Socket("127.0.0.1", s.port)) {
				// A silent socket must be closed by the server: read returns -1 at end of stream.
				// The 15-second read timeout leaves room past the 10-second wait the message
				// names.
				silent.setSoTimeout(15000);
				assertEquals(-1, silent.getInputStream().read(), "closed at the server's 10 s timeout");
			}
		}
	}

	@Test
	public void s11ClientChatIsBroadcastWithFormat() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "skylink perms add user bob skylink.client.chat.use", "join Steve");
			// bob lacks the colour right, so &c must stay as typed, both in the log and in what
			// Steve receives.
			s.login("bob", "pw").send(3, "hello &cthere");
			s.awaitLog("[SkyLink: bob]hello &cthere");
			assertTrue(s.output().contains("[to Steve] [SkyLink: bob]hello &cthere"));
		}
	}

	@Test
	public void s12ClientCommandRunsAsAccount() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "skylink perms add user bob skylink.client.chat.cmd",
					"skylink perms add user bob skylink.cmd.list");
			Conn c = s.login("bob", "pw");
			// With chat.cmd and cmd.list, a command sent on id 13 runs as bob, and its reply lines
			// come back on id 14.
			c.send(13, "skylink list");
			c.await(14, "Connected SkyLink users");
			c.await(14, "bob");
		}
	}

	@Test
	public void s13ConsoleCommandFromClient() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "skylink perms add user bob skylink.client.console.use");
			s.login("bob", "pw").send(15, "skylink create carl pw");
			// Nothing is sent back for a console command, so the test polls until carl exists.
			StandIn.await(() -> s.plugin.getAccountManager().rawAccountExists("carl"), "account carl");
		}
	}

	@Test
	public void s14PlayerBanKickAndKickAll() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "skylink perms op bob", "join Steve", "join Alex", "join Mia");
			Conn c = s.login("bob", "pw");
			// The first field picks the action, as the assertions show: 0 bans with the given
			// reason, 1 kicks with the default message, and 2 with an empty name kicks the
			// players, which the test checks through Mia.
			c.send(17, "0,Steve,griefing");
			StandIn.await(() -> s.output().contains("Steve was kicked: griefing"), "Steve banned");
			assertTrue(s.server.getOfflinePlayer("Steve").isBanned());
			c.send(17, "1,Alex");
			StandIn.await(() -> s.output().contains("Alex was kicked: You have been kicked from this server!"), "Alex kicked");
			c.send(17, "2,,closing");
			StandIn.await(() -> s.output().contains("Mia was kicked: closing"), "everyone kicked");
		}
	}

	@Test
	public void s15GameEventsReachClients() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "skylink perms op bob", "skylink create carl pw", "skylink link carl Steve");
			Conn c = s.login("bob", "pw");
			Conn linked = s.login("carl", "pw");
			// Quitting and joining again adds a leave line and a second join after the chat line.
			s.run("join Steve", "chat Steve hi all", "quit Steve", "join Steve");
			c.await(3, "§eSteve joined the game.");
			c.await(3, "<Steve> hi all");
			c.await(3, "§eSteve left the game.");
			// The chat line must arrive exactly once.
			assertEquals(1, c.packets.stream().filter(p -> p.getId() == 3 && p.getData().contains("hi all")).count());
			c.await(17, "1,Steve");
			// Steve is the player linked to carl, so banning Steve must also ban carl's account
			// and end carl's session with the ban message.
			c.send(17, "0,Steve");
			linked.await(4, "You have been banned from this server!");
			assertTrue(s.plugin.getAccountManager().getRawAccount("carl").isBanned());
		}
	}

	@Test
	public void s16StatusEverySecondAndKeepAlive() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "join Steve");
			Conn c = s.login("bob", "pw");
			// With Steve online, the status the test expects is 1/20. The id-9 packet must hold a
			// semicolon, and the id-6 packet must be empty.
			c.await(5, "1/20");
			c.await(9, ";");
			c.await(6, "");
		}
	}

	@Test
	public void s16StatusSentWhileClientsLogInThrowsNothing() throws Exception {
		try (StandIn s = StandIn.start()) {
			for (int i = 0; i < 10; i++)
				s.run("skylink create u" + i + " pw");
			// SkyLinkMessageThread.run is called in a tight loop on a second thread while ten
			// accounts log in, so sending overlaps with the change of sessions. Any throwable ends
			// the loop and is stored.
			SkyLinkMessageThread status = new SkyLinkMessageThread(s.plugin);
			AtomicReference<Throwable> error = new AtomicReference<Throwable>();
			Thread sender = new Thread(() -> {
				try {
					while (!Thread.interrupted())
						status.run();
				} catch (Throwable e) {
					error.set(e);
				}
			});
			sender.start();
			for (int i = 0; i < 10; i++)
				s.login("u" + i, "pw");
			// interrupt stops the loop at its next check. join makes sure error holds its final
			// value before it is read.
			sender.interrupt();
			sender.join();
			assertNull(error.get());
		}
	}

	@Test
	public void s17ConsoleLinesReachOnlyClientsThatMaySeeThem() throws Exception {
		try (StandIn s = StandIn.start()) {
			s.run("skylink create bob pw", "skylink perms add user bob skylink.client.console.see", "skylink create carl pw");
			Conn c = s.login("bob", "pw");
			Conn other = s.login("carl", "pw");
			s.server.getLogger().info("a console line");
			c.await(7, "[INFO] a console line");
			// The pause gives carl time to receive the line if it were sent, before checking that
			// it was not.
			Thread.sleep(300);
			assertFalse(other.has(7, "a console line"));
		}
	}
}
