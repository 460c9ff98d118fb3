package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad server, which can't be had here: a small HTTP server on loopback that serves
 * the mediation answers (GET /mediation/AD_UNIT, from mediation/AD_UNIT.json) and the VAST files
 * (GET /vast/NAME) from its folder, answers 200 to every other GET (the trackers) and to the
 * tracking POSTs (POST /track), and prints each request it gets.
 *
 * Run: java -cp target/classes adserver.AdServer [port] [folder]
 */
public final class AdServer {
    public static final int DEFAULT_PORT = 18089;
    public static final String DEFAULT_FOLDER = "stubs/adserver/www";

    private final HttpServer server;
    private final File folder;
    private final List<String> requests = new ArrayList<String>();

    public AdServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String request = method + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
        synchronized (requests) {
            requests.add(request);
        }
        System.out.println("[ad server] " + request);

        int status = 200;
        byte[] content = new byte[0];
        if ("POST".equals(method)) {
            status = "/track".equals(path) ? 200 : 404;
        } else if (path.startsWith("/mediation/") || path.startsWith("/vast/")) {
            File file = new File(folder, path.startsWith("/mediation/") ? path + ".json" : path);
            if (file.isFile()) {
                content = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * The requests received so far, each as "METHOD URI [BODY]".
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : DEFAULT_FOLDER);
        new AdServer(port, folder);
        System.out.println("[ad server] serving " + folder + " on http://127.0.0.1:" + port);
    }
}
