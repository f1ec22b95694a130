// Stands in for the OAS ad server (openad.tf1.fr, R.string.tf1_base_url and R.string.tf1_domaine): serves the ad
// documents it is given (VAST XML, HTML, or the SDK's JSON) by path prefix, and counts every call it receives
// (ad requests, tracking URLs) by path.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer implements HttpHandler {
	private final HttpServer server;
	private final Map<String, String> documents = new ConcurrentHashMap<String, String>();
	public final Map<String, Integer> calls = new ConcurrentHashMap<String, Integer>();

	public AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	// Answers body to every request whose path starts with pathPrefix (the longest prefix wins)
	public void serve(String pathPrefix, String body) {
		documents.put(pathPrefix, body);
	}

	public int count(String path) {
		Integer n = calls.get(path);
		return n == null ? 0 : n;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		calls.merge(path, 1, Integer::sum);
		String document = "";
		int longest = -1;
		for (Map.Entry<String, String> e : documents.entrySet()) {
			if (path.startsWith(e.getKey()) && e.getKey().length() > longest) {
				longest = e.getKey().length();
				document = e.getValue();
			}
		}
		byte[] body = document.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (document.contains("<VAST") ? "text/xml" : "text/html") + "; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
