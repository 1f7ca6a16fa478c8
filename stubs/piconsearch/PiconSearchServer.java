// Stand-in for the PIconDB picon search host: searches a local picons folder and serves its pictures.
package piconsearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Answers /piconsearch/mailhost/userid/types/up/on with a "Picons Search - Results" page that
 * links the first picon found, and serves every other path as a file under the folder.
 */
public class PiconSearchServer implements HttpHandler {

	private static final String SEARCH = "/piconsearch/";
	private static final String[] NAMES = {"face.gif", "face.xbm"};

	private final File _Folder;

	private PiconSearchServer(File folder) {
		_Folder = folder;
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new PiconSearchServer(folder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("syntax: java piconsearch.PiconSearchServer port folder");
			System.exit(1);
		}
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("PiconSearchServer: http://127.0.0.1:" + server.getAddress().getPort()
				+ "/piconsearch serving " + args[1]);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();

		if (Arrays.asList(path.split("/")).contains("..")) {
			send(exchange, 403, "text/plain", "Forbidden\n".getBytes(StandardCharsets.US_ASCII));

		} else if (path.startsWith(SEARCH)) {
			String[] args = path.substring(SEARCH.length()).split("/");
			if (args.length != 5) {
				send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			String picon = search(args[0], args[1], args[2]);
			String host = exchange.getRequestHeaders().getFirst("Host");
			String page = "<html><head><title>Picons Search - Results</title></head>\n"
					+ "<body><h1>Picons Search - Results</h1>\n"
					+ (picon == null ? "<p>No picon found.</p>\n"
							: "<a href=\"http://" + host + "/" + picon + "\">" + picon + "</a>\n")
					+ "</body></html>\n";
			send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));

		} else {
			File file = new File(_Folder, path);
			if (!file.isFile()) {
				send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			String type = URLConnection.guessContentTypeFromName(file.getName());
			send(exchange, 200, type == null ? "application/octet-stream" : type,
					Files.readAllBytes(file.toPath()));
		}
	}

	/**
	 * The folder-relative path of the first picon for userid (for domains, user unknown): each
	 * type in order, from the full mail host up through its parent domains. Null when there is none.
	 */
	private String search(String mailhost, String userid, String types) {
		String[] labels = mailhost.toLowerCase().split("\\.");

		for (String type : types.split("\\+")) {
			for (int top = 0; top < labels.length; top++) {
				StringBuilder dir = new StringBuilder(type);
				for (int i = labels.length - 1; i >= top; i--)
					dir.append('/').append(labels[i]);
				dir.append('/').append(type.equals("domains") ? "unknown" : userid).append('/');

				for (String name : NAMES) {
					if (new File(_Folder, dir + name).isFile())
						return dir + name;
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
