/*
 * Small working replacement for the app's remote asset server (the "CDNPath" of assets.json),
 * which can't be had here: it serves the files under stubs/cdn/www over HTTP on 127.0.0.1, at the
 * port CDNPath names, and answers 404 for anything that is not there.
 */
package cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CdnServer implements HttpHandler {
    public static final int PORT = 8089;
    private static HttpServer server;
    private static volatile File root;

    /**
     * Serves the given folder from now on, starting the server once; a server already listening on
     * the port is left to serve.
     */
    public static synchronized void start(File folder) throws IOException {
        root = folder;
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException alreadyServing) {
            return;
        }
        server.createContext("/", new CdnServer());
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type",
                name.endsWith(".svg") ? "image/svg+xml" : name.endsWith(".png") ? "image/png" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
