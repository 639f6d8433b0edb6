// Stand-in for the game's pronunciation server (not the real one): a small HTTP file server on this machine
// serving the spoken-name packs of stubs/pronunciation, at the address that R.string.downloadServerUrl names.
// Start it with: java stubs/server/pronunciationserver/PronunciationServer.java [port] [folder]
package pronunciationserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PronunciationServer {
	public static final int DEFAULT_PORT = 8765;

	// Serves the files of folder by name; anything else is 404.
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream body = exchange.getResponseBody()) {
				Files.copy(file.toPath(), body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File folder = new File(args.length > 1 ? args[1] : "stubs/pronunciation");
		start(port, folder);
		System.out.println("Serving " + folder + " on http://localhost:" + port);
	}
}
