/*
 * Stand-in for the project site's file feed (stubs/), which can't be reached here: an HTTP server
 * on loopback that answers every request with one RSS file. The client reaches it through the
 * JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>).
 */
package standin;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class FeedServer {
	public static HttpServer start(final File feed, int port) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(feed.toPath());
			exchange.getResponseHeaders().set("Content-Type", "application/rss+xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		return http;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: java -cp bukkit-standin.jar standin.FeedServer <files.rss> <port>");
			System.exit(2);
		}
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
