// Stand-in base for the app's HTTP servers: a JDK HttpServer on 127.0.0.1 with one handler per path.
package cn.dradavo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class StandInHttpServer implements AutoCloseable {
    public interface Handler {
        /** Returns the body to answer with, status 200. */
        byte[] handle(String path, Map<String, String> query, Map<String, String> form, byte[] body) throws IOException;
    }

    private final HttpServer server;

    public StandInHttpServer() throws IOException {
        this(null);
    }

    /** Over HTTPS with the given server context, or plain HTTP when it is null. */
    public StandInHttpServer(SSLContext tls) throws IOException {
        if (tls == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } else {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        server.start();
    }

    public void handle(String pathPrefix, Handler handler) {
        server.createContext(pathPrefix, exchange -> serve(exchange, handler));
    }

    /** host:port, as the app's address settings hold it. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private static void serve(HttpExchange exchange, Handler handler) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? parse(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        byte[] answer;
        int status = 200;
        try {
            answer = handler.handle(exchange.getRequestURI().getPath(), query, form, body);
        } catch (RuntimeException | IOException e) {
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        if (answer == null) {
            answer = new byte[0];
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
