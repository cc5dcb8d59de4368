// Stand-in for the lyrics site, which can't be reached from here: an HTTP server on 127.0.0.1 that
// serves one folder. /NAME answers the file NAME, or else the page NAME.html, whose markup is what
// TestTask reads (class "lyrics" with <br> between lines, an img of class "cover_art-image");
// anything else answers 404.
package site;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LyricsSite {
    private final HttpServer server;

    /** Port 0 takes any free port. */
    public LyricsSite(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            File file = new File(folder, name);
            if (!file.isFile())
                file = new File(folder, name + ".html");
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type",
                        file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The address the app's "Site" setting takes. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
