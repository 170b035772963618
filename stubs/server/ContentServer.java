/* Stand-in for the app's server (tab settings, pages, map configuration, GPX, images, contact and
 * event JSON, image upload, push token): serves the files of a folder and keeps what is posted to
 * it. See README.md. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ContentServer {

    /**
     * One request the server took: method, path with query, headers (names in lower case) and body.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>();
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().toString();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), String.join(",", values)));
            this.body = body;
        }
    }

    private final File folder;
    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();

    /**
     * Serves the folder on the loopback port: GET answers a file (404 when there is none), POST and
     * PUT keep the request and answer 201.
     */
    public ContentServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        final byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        final Request request = new Request(exchange, body);
        synchronized (requests) {
            requests.add(request);
        }
        System.out.println("[server] " + request.method + " " + request.path + " " + request.headers);
        final File file = new File(folder, exchange.getRequestURI().getPath());
        if (!request.method.equals("GET")) {
            exchange.sendResponseHeaders(201, -1);
        } else if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
            final byte[] data = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return name.endsWith(".gpx") ? "application/gpx+xml" : "application/octet-stream";
    }

    /**
     * The requests taken so far, oldest first.
     */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Usage: ContentServer [folder] [port]; by default stubs/content on port 18080, where the
     * manifest's TABSETTINGS_URL and TOKEN_URL point.
     */
    public static void main(String[] args) throws IOException {
        final File folder = new File(args.length > 0 ? args[0] : "stubs/content");
        final int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        new ContentServer(folder, port);
        System.out.println("[server] serving " + folder + " on http://127.0.0.1:" + port + "/");
    }
}
