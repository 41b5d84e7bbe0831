// Stand-in for the account (licence) server behind api1/api2.tvservice.example: it always refuses,
// answering every POST at the API path "device not registered" (code 10502); other paths get 404.

package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** HTTP server on port 80 of one address that refuses every login and registration. */
class AccountServer {

    static final String API = "/api/wk36h8dv";

    static void start(String address) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        server.createContext("/", AccountServer::handle);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        if (!"POST".equals(ex.getRequestMethod()) || !API.equals(ex.getRequestURI().getPath())) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = "{\"code\":10502,\"msg\":\"device not registered\"}".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
