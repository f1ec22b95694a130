// Stands in for the app's web service, the host named by R.string.host: answers the paths Http and
// ImageLoader build from the data files in the folder it is given, read at each request.
//   /services/<func>?version=3&...  -> {"status":"ok","type":"<func>","data":<func>.json}, or <func>.raw.json as is
//   /service/<name>.do?...          -> <name>.do.json as is
//   /services/image?...&iid=<id>    -> image.png (image/png)
//   any other path                  -> the file named by its last segment, as is (e.g. faq_android.html, search)
// A file "<name>.<value>.<ext>" answers first when a request parameter has that value (e.g. pull.42.json
// for rid=42). A request with no matching file answers 404.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class HostServer {

    private final HttpServer server;
    private final File folder;
    /** The body of the last request that had one (e.g. a POST). */
    public volatile String lastBody;

    public HostServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private byte[] file(String name) throws IOException {
        File f = new File(folder, name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** The names to look for, most specific first: name.value for each parameter value, then name. */
    private static List<String> candidates(String name, String query) {
        List<String> ret = new ArrayList<>();
        if (query != null) {
            for (String p : query.split("&")) {
                int i = p.indexOf('=');
                if (i > 0 && !p.startsWith("version=")) {
                    ret.add(name + "." + p.substring(i + 1));
                }
            }
        }
        ret.add(name);
        return ret;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] req = in.readAllBytes();
            lastBody = req.length > 0 ? new String(req, StandardCharsets.UTF_8) : lastBody;
        }
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        boolean services = path.startsWith("/services/");
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        for (String c : candidates(name, ex.getRequestURI().getRawQuery())) {
            if (services && "image".equals(name)) {
                body = file(c + ".png");
                type = "image/png";
            } else if (services && (body = file(c + ".raw.json")) == null && (body = file(c + ".json")) != null) {
                body = ("{\"status\":\"ok\",\"type\":\"" + name + "\",\"data\":" + new String(body, StandardCharsets.UTF_8) + "}")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (!services && path.startsWith("/service/")) {
                body = file(c + ".json");
            } else if (!services) {
                body = file(c);
                type = name.endsWith(".html") ? "text/html; charset=utf-8" : type;
            }
            if (body != null) {
                break;
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
