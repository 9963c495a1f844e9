// Stand-in for the maker's promo server, for the tests only: on this machine's loopback it answers
// GET /promo/promo_apps_puzzles.php?app=A&language=L with the page kept as A/L.html in the folder it is given,
// and 404 for anything else.
package promo;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class PromoServer implements AutoCloseable {
    private final HttpServer server;

    /** Port 0 picks a free port. */
    public PromoServer(int port, Path pages) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            Path page = pages.resolve(query.getOrDefault("app", "")).resolve(query.getOrDefault("language", "") + ".html");
            boolean found = exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().equals("/promo/promo_apps_puzzles.php")
                    && Files.isRegularFile(page);
            byte[] body = found ? Files.readAllBytes(page) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address that stands in place of the promo host, such as http://127.0.0.1:8080. */
    public String address() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
