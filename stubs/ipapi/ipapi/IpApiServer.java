/*
 * Stand-in for the ip-api.com lookup service, which can't be reached here: an HTTP server on
 * 127.0.0.1 that answers GET /json with the country of the caller's address, looked up in a table
 * of IPv4 ranges given at its start. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort settings, so its URL stays as written.
 */
package ipapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class IpApiServer {

    private record Range(int network, int mask, String country) {
    }

    private final List<Range> table = new ArrayList<>();
    private final HttpServer server;

    /**
     * Starts on a free port. The table holds entries such as "127.0.0.0/8 DE", separated by
     * commas or new lines.
     */
    public IpApiServer(String table) throws IOException {
        for (String entry : table.split("[,\n]")) {
            if (!entry.isBlank()) {
                String[] parts = entry.trim().split("[/\\s]+");
                int bits = Integer.parseInt(parts[1]);
                this.table.add(new Range(toInt(InetAddress.getByName(parts[0])),
                        bits == 0 ? 0 : -1 << (32 - bits), parts[2]));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static int toInt(InetAddress address) {
        return ByteBuffer.wrap(address.getAddress()).getInt();
    }

    /** The country code of the first range that holds the address, or null. */
    private String countryOf(InetAddress address) {
        if (address instanceof Inet4Address) {
            int ip = toInt(address);
            for (Range range : table) {
                if ((ip & range.mask) == (range.network & range.mask)) {
                    return range.country;
                }
            }
        }
        return null;
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        String country = countryOf(caller);
        String body = country != null
                ? "{\"status\":\"success\",\"countryCode\":\"" + country + "\",\"query\":\"" + caller.getHostAddress() + "\"}"
                : "{\"status\":\"fail\",\"message\":\"reserved range\",\"query\":\"" + caller.getHostAddress() + "\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
