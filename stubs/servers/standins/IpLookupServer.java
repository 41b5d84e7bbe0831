// Stand-in for the public-IP lookup service at ip.lookup.example: GET /json answers the caller's own
// address and a place word for it, both taken from the request.

package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** HTTP server on 127.0.0.3:80 that tells callers their address. */
class IpLookupServer {

    static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.3", 80), 0);
        server.createContext("/", IpLookupServer::handle);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod()) || !"/json".equals(ex.getRequestURI().getPath())) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        InetAddress caller = ex.getRemoteAddress().getAddress();
        String place = caller.isLoopbackAddress() ? "loopback"
                : caller.isSiteLocalAddress() || caller.isLinkLocalAddress() ? "private network" : "public";
        byte[] body = String.format("{\"ip\":\"%s\",\"place\":\"%s\"}", caller.getHostAddress(), place)
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
