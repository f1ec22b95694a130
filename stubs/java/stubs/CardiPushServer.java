// Stands in for the CardiPush server (R.string.cardipush_baseUrl, here localhost:8081): answers the agent's
// REST calls .../rest/v1/<path> with {"status":{"code":0},"result":...}. register/adddevice records the device,
// messages/messages answers the given messages that follow messageIdLastRead (code 7 when there is none),
// messages/log/action and appinfos/setappinfos are accepted.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardiPushServer {
	private final HttpServer server;
	private final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
	public final List<JSONObject> devices = new CopyOnWriteArrayList<JSONObject>();

	public CardiPushServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** A message as the agent reads it, e.g. {"messageId":"m1","shortTitle":"...","sendType":"3"} */
	public void add(String message) throws Exception {
		messages.add(new JSONObject(message));
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String reply;
		try {
			JSONObject request = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject result = new JSONObject();
			int code = 0;
			if (path.endsWith("/register/adddevice")) {
				devices.add(request);
			} else if (path.endsWith("/messages/messages")) {
				JSONArray list = new JSONArray();
				boolean after = !request.has("messageIdLastRead");
				for (JSONObject m : messages) {
					if (after) {
						list.put(m);
					}
					after |= m.getString("messageId").equals(request.optString("messageIdLastRead"));
				}
				code = list.length() == 0 ? 7 : 0;
				result.put("messages", list);
			} else if (!path.endsWith("/messages/log/action") && !path.endsWith("/appinfos/setappinfos")) {
				code = 1;
			}
			reply = new JSONObject().put("status", new JSONObject().put("code", code).put("message", ""))
					.put("result", result).toString();
		} catch (Exception e) {
			reply = "{\"status\":{\"code\":1,\"message\":" + JSONObject.quote(e.toString()) + "}}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
