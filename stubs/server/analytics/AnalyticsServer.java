// Stand-in for the tracker's install server and analytics server, which can't be had here.
// The JVM reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the
// tracker's URLs stay as they are. Run: java stubs/server/analytics/AnalyticsServer.java PORT CHANNEL CAMPAIGN
package analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalyticsServer {

    public final List<Map<String, String>> installs = new CopyOnWriteArrayList<>();
    public final List<String> sessions = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String channel;
    private final String campaign;

    public AnalyticsServer(int port, String channel, String campaign) throws IOException {
        this.channel = channel;
        this.campaign = campaign;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 404;
        String answer = "";
        if ("POST".equals(exchange.getRequestMethod()) && "install-api.example".equals(uri.getHost())) {
            Map<String, String> query = parseQuery(uri.getRawQuery());
            status = md5(query.get("app_id") + query.get("timestamp")).equals(query.get("hash")) ? 200 : 403;
            if (status == 200) {
                installs.add(query);
                answer = "{\"channel\": \"" + channel + "\", \"campaign\": \"" + campaign + "\"}";
            }
        } else if ("POST".equals(exchange.getRequestMethod()) && "analytics.example".equals(uri.getHost())) {
            status = md5(field(body, "tid") + field(body, "ts")).equals(field(body, "sk")) ? 200 : 403;
            if (status == 200) {
                sessions.add(body);
            }
        }
        System.out.println("[AnalyticsServer] " + (status == 200 ? "accepted " : "refused " + status + " ")
                + exchange.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body));
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    /** A string or number value of a flat JSON object. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|[-0-9]+)").matcher(json);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        AnalyticsServer server = new AnalyticsServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("[AnalyticsServer] listening on 127.0.0.1:" + server.getPort());
    }
}
