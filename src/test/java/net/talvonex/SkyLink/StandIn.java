/*
 * Test harness that builds a StandInServer in a temporary folder and loads the compiled SkyLink
 * plugin into it. It records the server's log messages and printed output, and opens raw protocol
 * connections to the plugin's port. start writes config.txt before the constructor loads the
 * plugin; the constructor then reads the port back from that file. Conn speaks the wire format of
 * an int id followed by a writeUTF string: its constructor sends the login packet and reads one
 * reply, then start spawns a reader that answers id 6 and stores every packet. Every wait here
 * polls through await with the same eight-second limit.
 */
package net.talvonex.SkyLink;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.talvonex.SkyLink.server.SkyLinkPlugin;
import net.talvonex.SkyLink.util.Encryptor;
import net.talvonex.SkyLink.util.Packet;
import standin.StandInServer;

/** The Bukkit stand-in with SkyLink loaded from target/classes, as the host loads it, and a protocol client. */
public class StandIn implements AutoCloseable {
	public final File root;
	public final StandInServer server;
	public final SkyLinkPlugin plugin;
	public final List<String> log = new CopyOnWriteArrayList<String>();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Stays 0 until the constructor meets the first "port: " line in config.txt; the port == 0
	 * test makes later port lines lose.
	 */
	public int port;

	/** A server in a new folder whose config.txt holds a free port and the given lines. */
	public static StandIn start(String... config) throws Exception {
		File root = Files.createTempDirectory("standin").toFile();
		File data = new File(root, "plugins/SkyLink");
		data.mkdirs();
		// The port line is written first, so the constructor's first-match read picks it even if
		// the given lines hold another port line.
		Files.write(new File(data, "config.txt").toPath(), ("port: " + freePort() + "\n" + String.join("\n", config) + "\n").getBytes());
		return new StandIn(root);
	}

	public StandIn(File root) throws Exception {
		this.root = root;
		server = new StandInServer(root, new PrintStream(out, true, "UTF-8"));
		// Only the message text is kept, without level or logger name, so logged and awaitLog
		// match substrings of messages.
		server.getLogger().addHandler(new Handler() {
			public void publish(LogRecord r) {
				log.add(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		// The compiled plugin must already be in target/classes, so the build has to run before
		// these tests; the cast fails if the loaded plugin is not a SkyLinkPlugin.
		plugin = (SkyLinkPlugin) server.load(new File("target/classes"));
		// Read after load, from the plugin's data folder, so the port is whatever the file holds
		// at that time.
		for (String l : Files.readAllLines(new File(plugin.getDataFolder(), "config.txt").toPath()))
			if (l.startsWith("port: ") && port == 0)
				port = Integer.parseInt(l.substring(6));
	}

	public static int freePort() throws IOException {
		// Binding to port 0 lets the system pick a free port; try-with-resources closes the socket
		// before the number is returned.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Runs console lines. */
	public StandIn run(String... lines) {
		for (String l : lines)
			server.handle(l);
		return this;
	}

	/** What the stand-in printed: its log and what players were sent. */
	public String output() {
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public boolean logged(String part) {
		for (String l : log)
			if (l.contains(part))
				return true;
		return false;
	}

	public void awaitLog(String part) {
		await(() -> logged(part), "log line " + part + " in " + log);
	}

	public static void await(BooleanSupplier cond, String what) {
		// The condition gets 8000 ms, rechecked every 20 ms; fail throws an assertion error on
		// timeout, and an interrupt is rethrown unchecked.
		long end = System.currentTimeMillis() + 8000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Sends the first login packet and returns the server's answer. */
	public Conn connect(String loginData) throws IOException {
		return new Conn(port, loginData);
	}

	/** Logs in with protocol 6; fails when the server refuses. */
	public Conn login(String name, String password) throws IOException {
		// Login data is name;digest;protocol, with the password as Encryptor's SHA-256 hex. Any
		// first answer id other than 1 counts as a refusal, and its data goes into the failure
		// message.
		Conn c = connect(name + ";" + Encryptor.encrypt(password) + ";6");
		if (c.first.getId() != 1)
			fail("Login refused: " + c.first.getData());
		// start sends the empty id-1 packet and begins reading. Waiting for id 10 with "" matches
		// any id-10 packet, since every string contains "", so login returns only after the
		// server's first one.
		c.start();
		c.await(10, "");
		return c;
	}

	public void close() {
		server.stop();
	}

	public static class Conn implements AutoCloseable {
		private final Socket s;
		private final DataInputStream in;
		private final DataOutputStream out;
		public final Packet first;
		public final List<Packet> packets = new CopyOnWriteArrayList<Packet>();
		public volatile boolean closed = false;

		Conn(int port, String loginData) throws IOException {
			// The login is sent here and the constructor blocks on readInt and readUTF until the
			// first answer arrives, with no read timeout.
			s = new Socket("127.0.0.1", port);
			in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());
			send(1, loginData);
			first = new Packet(in.readInt(), in.readUTF());
		}

		void start() {
			send(1, "");
			// The reader echoes id-6 packets before storing them and runs until the first
			// IOException, such as the socket closing, which sets closed.
			Thread t = new Thread(() -> {
				try {
					while (true) {
						Packet p = new Packet(in.readInt(), in.readUTF());
						if (p.getId() == 6)
							send(6, p.getData());
						packets.add(p);
					}
				} catch (IOException e) {
					closed = true;
				}
			});
			// Daemon, so a reader blocked on a socket does not keep the JVM alive after the tests.
			t.setDaemon(true);
			t.start();
		}

		public void send(int id, String data) {
			try {
				out.writeInt(id);
				out.writeUTF(data);
				out.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public boolean has(int id, String data) {
			// Data is matched as a substring, so "" matches any packet of that id.
			for (Packet p : packets)
				if (p.getId() == id && p.getData().contains(data))
					return true;
			return false;
		}

		/** Waits for a packet of this id whose data contains the text. */
		public void await(int id, String data) {
			StandIn.await(() -> has(id, data), "packet " + id + " " + data + " among " + describe());
		}

		/**
		 * Lists the packets as id:data pairs for the timeout message.
		 */
		private String describe() {
			StringBuilder sb = new StringBuilder();
			for (Packet p : packets)
				sb.append(p.getId()).append(':').append(p.getData()).append(' ');
			return sb.toString();
		}

		public void close() throws IOException {
			s.close();
		}
	}
}
