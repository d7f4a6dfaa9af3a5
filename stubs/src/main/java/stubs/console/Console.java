// Stand-in for the console server, not the product: it answers only the two calls that the plugin
// and the scanner CLI stand-in make, POST /api/v1/authenticate and GET /api/v1/version, checking the
// Basic credentials that it was started with.
// Start: java -cp stubs/target/jenkins-stubs-1.0.jar stubs.console.Console PORT USERNAME PASSWORD VERSION
package stubs.console;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Console {
    private final HttpServer server;
    private final String authorization;

    /** Listens on the loopback address; port 0 takes a free port. */
    public Console(int port, String username, String password, String version) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // This answers an empty body, where the real console's authenticate call answers JSON with
        // a token.
        server.createContext("/api/v1/authenticate", exchange -> answer(exchange, ""));
        server.createContext("/api/v1/version", exchange -> answer(exchange, "\"" + version + "\""));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        boolean authorized = authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"));
        byte[] bytes = (authorized ? body : "Unauthorized").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(authorized ? 200 : 401, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("Console stand-in listening on http://localhost:" + console.getPort());
    }
}
