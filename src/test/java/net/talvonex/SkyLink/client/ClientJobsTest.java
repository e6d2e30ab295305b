/*
 * Drives the desktop client through its jobs against a StandIn server, a feed server for update
 * checks and, in a few tests, a bare ServerSocket that plays the server side by hand. The setup
 * makes the test account with its permissions and joins a player. It points user.home at a
 * temporary folder holding preset options and a last login, and routes HTTP through the feed
 * server as a proxy, all before the client is built. Tests share one client and run in method-name
 * order, so each depends on the window, login state and server left by those before it. Helpers
 * walk Swing containers to find components and dialogs, and every wait polls through
 * StandIn.await.
 */
package net.talvonex.SkyLink.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

import net.talvonex.SkyLink.StandIn;
import standin.FeedServer;

/**
 * One test a client job: the desktop client, started as main() starts it, logged
 * into the stand-in server, under a display (Xvfb in CI). The tests run in order on one client.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
public class ClientJobsTest {
	static StandIn server;
	static SkyLinkClient client;
	static HttpServer feed;
	static File home;

	@BeforeAll
	static void start() throws Exception {
		server = StandIn.start();
		// A joined player makes the home tab count one online player and gives the player tab
		// someone to kick.
		server.run("skylink create bob pw", "join Steve");
		// Every client permission node the tabs use is granted; the two cmd nodes cover skylink
		// commands run as the account.
		for (String node : new String[] { "chat.see", "chat.use", "chat.cmd", "console.see", "console.use", "player.see",
				"player.ban", "player.kick" })
			server.run("skylink perms add user bob skylink.client." + node);
		server.run("skylink perms add user bob skylink.cmd.list", "skylink perms add user bob skylink.cmd.create");
		home = Files.createTempDirectory("home").toFile();
		// Must come before the client is built, since DataHandler fixes its folder from user.home
		// at construction.
		System.setProperty("user.home", home.getPath());
		new File(home, ".skylink").mkdirs();
		// Preset options the client loads at start; c01 checks both boxes and the METAL_STEEL
		// style.
		Files.write(new File(home, ".skylink/options.txt").toPath(), "rememberlogin:true\nconfirmbandialog:true\nstyle:METAL_STEEL\n".getBytes());
		// The last login holds the server's real port, so the login dialog starts filled with it.
		Files.write(new File(home, ".skylink/lastlogin.txt").toPath(), ("user:bob\nhost:127.0.0.1\nport:" + server.port + "\n").getBytes());
		int port = StandIn.freePort();
		feed = FeedServer.start(new File("stubs/files.rss"), port);
		// With the proxy set to the feed server, each plain http request the updater makes arrives
		// there whatever host it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		// Construction loads the options and last login written above, which c01 checks.
		client = new SkyLinkClient();
	}

	@AfterAll
	static void stop() {
		feed.stop(0);
		server.close();
	}

	/**
	 * Depth-first, returning the first match in component order, or null when none is found.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** All text shown in a container: labels, text components, buttons and option pane messages. */
	static String texts(Container c) {
		// A component that is both a matched type and a Container is appended and then searched
		// again, so text can repeat; the tests only check contains.
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel)
				sb.append(((JLabel) child).getText()).append('\n');
			if (child instanceof JTextComponent)
				sb.append(((JTextComponent) child).getText()).append('\n');
			if (child instanceof AbstractButton)
				sb.append(((AbstractButton) child).getText()).append('\n');
			if (child instanceof JOptionPane)
				sb.append(((JOptionPane) child).getMessage()).append('\n');
			if (child instanceof Container)
				sb.append(texts((Container) child));
		}
		return sb.toString();
	}

	static JDialog awaitDialog(String title) {
		JDialog[] found = new JDialog[1];
		// Each poll scans every window and keeps the last showing dialog whose title contains the
		// text. An empty title matches any showing dialog, and String.valueOf turns a null title
		// into "null".
		StandIn.await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).contains(title))
					found[0] = (JDialog) w;
			return found[0] != null;
		}, "dialog " + title);
		return found[0];
	}

	/** Answers a dialog made by JOptionPane, as clicking its button would. */
	static void answer(JDialog d, int value) throws Exception {
		JOptionPane pane = find(d, JOptionPane.class);
		// Setting the value on the event thread closes the dialog as a button click would; the
		// wait makes sure it is gone before the next step.
		SwingUtilities.invokeAndWait(() -> pane.setValue(value));
		StandIn.await(() -> !d.isShowing(), "dialog closed");
	}

	/**
	 * Clicks that open modal dialogs are queued this way, because invokeAndWait would not return
	 * until the dialog closes, and the test thread must be free to answer it.
	 */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	static JMenuItem menu(String text) {
		// Every menu of the window's bar is searched for an item with exactly this text; items
		// inside submenus are not searched.
		for (int i = 0; i < client.window.getJMenuBar().getMenuCount(); i++)
			for (Component c : client.window.getJMenuBar().getMenu(i).getMenuComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
					return (JMenuItem) c;
		throw new AssertionError("no menu item " + text);
	}

	static String blockerText() {
		try {
			// Reads by reflection the private field b of the login dialog's glass pane, then that
			// object's field s; renaming either field breaks this at runtime.
			Object pane = client.dialog.getGlassPane();
			Field b = pane.getClass().getDeclaredField("b");
			b.setAccessible(true);
			Object blocker = b.get(pane);
			Field s = blocker.getClass().getDeclaredField("s");
			s.setAccessible(true);
			return (String) s.get(blocker);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void awaitLoginWindowFree() {
		// The glass pane is visible while the login window is blocked, so its hiding means the
		// attempt has ended.
		StandIn.await(() -> !client.dialog.getGlassPane().isVisible(), "login window free");
	}

	static String attempt(String password, String host, String port) throws Exception {
		// The fields are set on the event thread, but attemptLogin itself is called from the test
		// thread.
		SwingUtilities.invokeAndWait(() -> {
			find(client.dialog, JPasswordField.class).setText(password);
			client.dialog.host.setText(host);
			client.dialog.port.setText(port);
		});
		client.dialog.attemptLogin();
		// The fixed 100 ms pause lets the attempt's message reach the blocker before it is read.
		Thread.sleep(100);
		return blockerText();
	}

	static void login() throws Exception {
		// Waits for a new window object whose data is set, so a login after logout or kick counts
		// only once the new session's window is ready.
		SkyLinkWindow old = client.window;
		attempt("pw", "127.0.0.1", "" + server.port);
		StandIn.await(() -> client.window != old && client.window.data != null, "main window");
		// Also waits until the home tab shows the server's Bukkit version, which only arrives
		// after the session is running.
		StandIn.await(() -> texts(client.window).contains("Bukkit version: 1.0-standin"), "home tab filled");
	}

	@Test
	public void c01StartLoadsOptionsAndLastLogin() {
		assertTrue(client.dialog.isShowing());
		assertEquals("bob", client.dialog.un.getText());
		assertEquals("" + server.port, client.dialog.port.getText());
		assertTrue(client.settings.rememberlogin.isSelected() && client.settings.confirmbandialog.isSelected());
		assertEquals(UISettings.METAL_STEEL, UISetter.getLAF());
	}

	@Test
	public void c02EnterInHostStartsOneLogin() throws Exception {
		// One Enter in the host field must open exactly one connection: the first accept succeeds
		// and a second accept within 1.5 s must time out.
		try (ServerSocket fake = new ServerSocket(0)) {
			SwingUtilities.invokeAndWait(() -> {
				client.dialog.host.setText("127.0.0.1");
				client.dialog.port.setText("" + fake.getLocalPort());
				client.dialog.host.postActionEvent();
			});
			// The accepted socket is closed at once, so the attempt fails, and the test waits for
			// the login window to be free before ending.
			fake.accept().close();
			fake.setSoTimeout(1500);
			assertThrows(SocketTimeoutException.class, () -> fake.accept(), "one Enter in Host, one connection");
		}
		awaitLoginWindowFree();
	}

	/**
	 * Runs after the Enter test, since method-name order sorts "E" before "L"; it is the first
	 * test to log in.
	 */
	@Test
	public void c02LoginErrorsThenSuccess() throws Exception {
		// One failure path per attempt, in order: empty port, out-of-range port, unknown host, no
		// listener, wrong password.
		attempt("pw", "127.0.0.1", "");
		assertTrue(texts(client.dialog).contains("Please input a valid number for port!"));
		assertEquals("Invalid port!", attempt("pw", "127.0.0.1", "99999"));
		assertEquals("No such host!", attempt("pw", "no-such-host.invalid", "1"));
		// A port freed a moment ago has no listener, so the connection is refused.
		assertEquals("Could not connect to the host", attempt("pw", "127.0.0.1", "" + StandIn.freePort()));
		assertEquals("Disconnected by server: Incorrect password!", attempt("wrong", "127.0.0.1", "" + server.port));
		// With remember login off, a successful login must leave no lastlogin.txt, as asserted
		// below.
		client.settings.rememberlogin.setSelected(false);
		login();
		assertFalse(new File(home, ".skylink/lastlogin.txt").exists());
		assertFalse(client.dialog.isShowing());
	}

	@Test
	public void c03HomeTabShowsServerFigures() {
		// "1/20" counts the one joined player; memory matches any whole number of KB, since it
		// varies.
		StandIn.await(() -> texts(client.window.home).matches("(?s).*Online players: 1/20.*Memory used: \\d+ KB.*"), "figures");
		String home = texts(client.window.home);
		assertTrue(home.contains("Message of the day: A SkyLink stand-in server"));
		assertTrue(home.contains("Client version: 1.0") && home.contains("SkyLink version: 1.0"));
	}

	@Test
	public void c04ChatShowsAndSends() throws Exception {
		ChatPanel chat = client.window.chat;
		// A player's chat line must appear in the chat pane in <name> text form.
		server.run("chat Steve hi there");
		StandIn.await(() -> chat.text.getText().contains("<Steve> hi there"), "chat line");
		// Both lines go in one event-thread task: the plain line is sent as chat, the slash line
		// as a command run as the account.
		SwingUtilities.invokeAndWait(() -> {
			chat.input.setText("hello all");
			chat.input.postActionEvent();
			chat.input.setText("/skylink list");
			chat.input.postActionEvent();
		});
		// The server logs the client's chat with the account name as prefix, and the command's
		// reply comes back into the chat pane.
		server.awaitLog("[SkyLink: bob]hello all");
		StandIn.await(() -> chat.text.getText().contains("Connected SkyLink users"), "command reply");
		// Removing a permission while connected must disable the input, so permission changes
		// reach a running session.
		server.run("skylink perms remove user bob skylink.client.chat.use");
		StandIn.await(() -> !chat.input.isEnabled(), "chat input disabled");
	}

	@Test
	public void c05ConsoleShowsAndRuns() throws Exception {
		ConsolePanel console = client.window.console;
		// A line logged at INFO must show in the console pane with its level prefix.
		server.server.getLogger().info("a console line");
		StandIn.await(() -> console.text.getText().contains("[INFO] a console line"), "console line");
		SwingUtilities.invokeAndWait(() -> {
			console.input.setText("skylink create carl pw");
			console.input.postActionEvent();
		});
		// A console line sent from the client runs on the server; the new account existing proves
		// it.
		StandIn.await(() -> server.plugin.getAccountManager().rawAccountExists("carl"), "account made by console");
	}

	@Test
	public void c06PlayerTabBansAndKicks() throws Exception {
		PlayerPanel p = client.window.player;
		server.run("join Alex");
		// Both joined players must be in the list model before one is selected.
		StandIn.await(() -> p.model.contains("Steve") && p.model.contains("Alex"), "player list");
		SwingUtilities.invokeAndWait(() -> {
			p.players.setSelectedValue("Steve", false);
			p.message.setText("bye");
		});
		// The kick shows one dialog; ban and kick all each show a titled confirmation and then
		// another dialog, all answered with OK.
		later(() -> p.kick.doClick());
		// An empty title matches whichever dialog shows first.
		answer(awaitDialog(""), JOptionPane.OK_OPTION);
		StandIn.await(() -> server.output().contains("Steve was kicked: bye"), "Steve kicked");
		StandIn.await(() -> !p.model.contains("Steve"), "Steve gone from the list");
		SwingUtilities.invokeAndWait(() -> p.players.setSelectedValue("Alex", false));
		later(() -> p.ban.doClick());
		answer(awaitDialog("Confirm ban"), JOptionPane.OK_OPTION);
		answer(awaitDialog(""), JOptionPane.OK_OPTION);
		StandIn.await(() -> server.server.getOfflinePlayer("Alex").isBanned(), "Alex banned");
		server.run("join Mia");
		StandIn.await(() -> p.model.contains("Mia"), "Mia listed");
		later(() -> p.kickall.doClick());
		answer(awaitDialog("Confirm kick all"), JOptionPane.OK_OPTION);
		answer(awaitDialog(""), JOptionPane.OK_OPTION);
		StandIn.await(() -> server.server.getOnlinePlayers().length == 0, "all kicked");
	}

	@Test
	public void c07SettingsAreSavedAndLoaded() throws Exception {
		// A style chosen in the box is applied at once, as UIManager's current look shows.
		SwingUtilities.invokeAndWait(() -> client.settings.styleselection.setSelectedItem("Motif"));
		assertEquals("CDE/Motif", UIManager.getLookAndFeel().getName());
		SwingUtilities.invokeAndWait(() -> {
			client.settings.traymenuchat.setSelected(true);
			client.settings.styleselection.setSelectedItem("Nimbus");
		});
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		// Saved with the tray box on and Nimbus chosen, then both are changed, so the load must
		// restore the saved pair rather than the current one.
		client.data.saveOptions();
		SwingUtilities.invokeAndWait(() -> {
			client.settings.traymenuchat.setSelected(false);
			client.settings.styleselection.setSelectedItem("Metal (Ocean)");
		});
		assertEquals(UISettings.METAL_OCEAN, UISetter.getLAF());
		// Loading runs on the event thread because it can switch the look and feel.
		SwingUtilities.invokeAndWait(() -> client.data.loadOptions());
		assertTrue(client.settings.traymenuchat.isSelected());
		assertEquals(UISettings.NIMBUS, UISetter.getLAF());
		assertEquals("Nimbus", client.settings.styleselection.getSelectedItem());
	}

	@Test
	public void c08AboutChangelogAndProjectPage() throws Exception {
		later(() -> menu("About").doClick());
		JDialog d = awaitDialog("About SkyLink");
		assertTrue(texts(d).contains("Version: 1.0"));
		answer(d, JOptionPane.OK_OPTION);
		later(() -> menu("Changelog").doClick());
		d = awaitDialog("SkyLink - Changelog");
		assertTrue(texts(d).contains("SkyLink 1.0"));
		answer(d, JOptionPane.OK_OPTION);
		later(() -> menu("Project page").doClick());
		d = awaitDialog("SkyLink - Project page");
		// The test expects browse to fail here, so the fallback dialog with the page address
		// appears.
		assertTrue(texts(d).contains(ClientUtils.PROJECT_PAGE));
		answer(d, JOptionPane.OK_OPTION);
	}

	@Test
	public void c09CheckForUpdatesReadsTheFeed() throws Exception {
		later(() -> menu("Check for updates").doClick());
		JDialog d = awaitDialog("SkyLink - Updater");
		// The served feed's newest title ends in 1.1, which differs from the client's version, so
		// an update is offered.
		assertTrue(texts(d).contains("A new version is available: SkyLink 1.1"), texts(d));
		answer(d, JOptionPane.OK_OPTION);
		// Passing 1.1 directly checks the equal-version branch.
		later(() -> ClientUtils.openUpdater(client.window, "1.1"));
		d = awaitDialog("SkyLink - Updater");
		assertTrue(texts(d).contains("You have the newest version (1.1)."));
		answer(d, JOptionPane.OK_OPTION);
		// A proxy port with no listener makes reading the feed fail, which must give the error
		// dialog.
		System.setProperty("http.proxyPort", "" + StandIn.freePort());
		later(() -> menu("Check for updates").doClick());
		d = awaitDialog("SkyLink - Updater");
		assertTrue(texts(d).contains("Could not read the update feed"));
		answer(d, JOptionPane.OK_OPTION);
	}

	@Test
	public void c10DebugWindowShowsOutputAtTheEnd() throws Exception {
		later(() -> menu("Open Debug Window").doClick());
		StandIn.await(() -> client.debug.isShowing(), "debug window");
		// 200 printed lines are more than the view holds, so the debug window needs a scroll bar.
		for (int i = 0; i < 200; i++)
			System.out.println("debug line " + i);
		JTextArea text = find(client.debug, JTextArea.class);
		StandIn.await(() -> text.getText().contains("debug line 199"), "output in the debug window");
		JScrollBar bar = find(client.debug, javax.swing.JScrollPane.class).getVerticalScrollBar();
		// Value plus visible amount equals maximum only at the bottom; a maximum above the visible
		// amount makes sure there was something to scroll.
		StandIn.await(() -> bar.getValue() + bar.getVisibleAmount() == bar.getMaximum() && bar.getMaximum() > bar.getVisibleAmount(), "scrolled to the end");
	}

	@Test
	public void c11LogoutKickAndExit() throws Exception {
		// Logging out must tell the server and bring back the login dialog.
		menu("Log out").doClick();
		server.awaitLog("User \"bob\" disconnected: Logging out");
		assertTrue(client.dialog.isShowing());
		// Remember login is on this time, so the next login must write lastlogin.txt with the
		// user.
		client.settings.rememberlogin.setSelected(true);
		login();
		assertTrue(new String(Files.readAllBytes(new File(home, ".skylink/lastlogin.txt").toPath())).contains("user:bob"));
		// A kick from the server must show its reason and lead back to the login dialog once
		// answered.
		server.run("skylink kick bob see you");
		JDialog d = awaitDialog("SkyLink - Kicked from server");
		assertTrue(texts(d).contains("see you"));
		answer(d, JOptionPane.OK_OPTION);
		StandIn.await(() -> client.dialog.isShowing(), "login dialog again");

		login();
		// options.txt is deleted first, so its presence afterwards shows that Exit saved the
		// options.
		new File(home, ".skylink/options.txt").delete();
		// This manager turns System.exit into a SecurityException so the JVM keeps running;
		// doClick runs the listener on the test thread, so assertThrows sees it.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertThrows(SecurityException.class, () -> menu("Exit").doClick());
		} finally {
			// Removed in finally so nothing after this test runs under it.
			System.setSecurityManager(null);
		}
		assertTrue(new File(home, ".skylink/options.txt").exists());
	}

	@Test
	public void c11RetryAfterALostConnectionShowsItsResult() throws Exception {
		login();
		// Stopping the server ends the session with its shutdown message. Answering YES retries
		// the login, which fails because nothing listens any more, and that result must show over
		// the login window.
		server.close();
		JDialog d = awaitDialog("SkyLink - Disconnected from server");
		assertTrue(texts(d).contains("Server shutting down"));
		answer(d, JOptionPane.YES_OPTION);
		StandIn.await(() -> client.dialog.isShowing(), "login dialog after the lost connection");
		StandIn.await(() -> "Could not connect to the host".equals(blockerText()), "the retry's result in the login window");
		boolean[] shown = new boolean[1];
		// Read on the event thread, so the glass pane's state is the one the window shows.
		SwingUtilities.invokeAndWait(() -> shown[0] = client.dialog.getGlassPane().isVisible());
		assertTrue(shown[0], "the window answers while the retry's result is shown");
		awaitLoginWindowFree();
	}

	@Test
	public void c12ServerPacketsAreAppliedByTheirRules() throws Exception {
		try (ServerSocket fake = new ServerSocket(0)) {
			// attempt does not return until the login result is known, so it runs on its own
			// thread while this thread plays the server.
			Thread t = new Thread(() -> {
				try {
					attempt("pw", "127.0.0.1", "" + fake.getLocalPort());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			Socket s = fake.accept();
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			assertEquals(1, in.readInt());
			// Login data must be the name, a 64-character lower-case hex digest and protocol 6.
			assertTrue(in.readUTF().matches("bob;[0-9a-f]{64};6"));
			out.writeInt(1);
			out.writeUTF("true");
			assertEquals(1, in.readInt());
			in.readUTF();
			// A bad id-9 value must not stop processing, and the later one gives 250 of 1000 KB,
			// or 25%. After id-17 adds of A, B, A and a remove of A, only B may remain. The id-10
			// packets turn off ban and chat viewing, so the id-3 text must not appear, and id 6
			// must be echoed.
			String[][] packets = { { "9", "x;1" }, { "9", "250;1000" }, { "17", "0,A" }, { "17", "0,B" }, { "17", "0,A" },
					{ "17", "1,A" }, { "10", "skylink.client.player.ban:false" }, { "10", "skylink.client.chat.see:false" },
					{ "3", "hidden" }, { "6", "ping" } };
			for (String[] p : packets) {
				out.writeInt(Integer.parseInt(p[0]));
				out.writeUTF(p[1]);
			}
			out.flush();
			// The client must answer id 6 with the same data.
			assertEquals(6, in.readInt());
			assertEquals("ping", in.readUTF());
			SkyLinkWindow w = client.window;
			StandIn.await(() -> texts(w.home).contains("Memory used: 250 KB/1000 KB(25%)"), "memory figures");
			StandIn.await(() -> !w.player.ban.isEnabled() && !w.chat.text.isEnabled(), "permissions applied");
			assertEquals(1, w.player.model.size());
			assertEquals("B", w.player.model.get(0));
			assertFalse(w.chat.text.getText().contains("hidden"));
			// An id-17 packet starting with 2 must clear the whole list.
			out.writeInt(17);
			out.writeUTF("2,");
			out.flush();
			StandIn.await(() -> w.player.model.isEmpty(), "player list cleared");
			s.close();
			// Closing the socket brings up the lost-connection dialog; it is answered NO, unlike
			// the YES retry in the earlier test.
			answer(awaitDialog("SkyLink - Lost connection to the server"), JOptionPane.NO_OPTION);
		}
	}
}
