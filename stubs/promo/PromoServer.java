package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the promo server (appserver1..10.example), which can't be had here: a small HTTP
 * server on loopback that serves /s/version.txt, /s/apps.txt and /s/<image> from the files it is
 * given. It also answers requests sent to it as an HTTP proxy, so the app's own URLs reach it when
 * http.proxyHost and http.proxyPort point at it.
 */
public class PromoServer implements HttpHandler {

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private HttpServer server;

	/** Serves data under /s/name; replaces what was there. */
	public void put(String name, byte[] data) {
		files.put("/s/" + name, data);
	}

	/** Starts on a free loopback port and returns it. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	/** Points the JVM's HTTP proxy setting at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] data = files.get(exchange.getRequestURI().getPath());
		exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
		if (data != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
		exchange.close();
	}
}
