package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the signage server, for the start and the tests: not the real server. It listens
 * on a free loopback port, on the JDK's own HTTP server, and answers the paths the player uses.
 * /preview/schedule?code=C redirects (302) to the playlist page of an accepted code and answers
 * 404 for any other; /api/sentry-dsn answers the DSN that it was given, or 404 without one; any
 * other path answers 200 with a small page that names it.
 */
public final class SignageServer {
    private final HttpServer server;
    private final String dsn;
    private final List<String> codes;

    public SignageServer(String dsn, String... codes) throws IOException {
        this.dsn = dsn;
        this.codes = Arrays.asList(codes);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.equals("/preview/schedule")) {
            String code = query != null && query.startsWith("code=") ? query.substring(5) : "";
            if (codes.contains(code)) {
                exchange.getResponseHeaders().add("Location", "/playlist/" + code);
                send(exchange, 302, "");
            } else {
                send(exchange, 404, "Unknown code");
            }
        } else if (path.equals("/api/sentry-dsn")) {
            send(exchange, dsn != null ? 200 : 404, dsn != null ? dsn + "\n" : "");
        } else {
            send(exchange, 200, "<html><body><h1>" + path + "</h1></body></html>");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
