/*
 * Stand-in for the app's server (BaseUrl.ROOT_URL, setting keikopos.server), which is not here.
 * It keeps what the app sends, per tenant (the Authorization header), in memory while it runs.
 *
 *   java stubs/KeikoServerStub.java [port]      (default 8787, the app's default server)
 *
 * Paths, one handler each:
 *   /ocr/config   POST: keeps the tenant's OCR config (the JSON body as sent); GET: answers it back.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeikoServerStub {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/ocr/config", new OcrConfigHandler());
        server.start();
        System.out.println("KeikoServerStub listening on http://localhost:" + port + "/");
    }

    static String tenant(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth == null ? "" : auth.replaceFirst("^Bearer ?", "");
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /** The OCR config of each tenant. */
    static class OcrConfigHandler implements HttpHandler {
        private final Map<String, String> configs = new ConcurrentHashMap<>();

        @Override
        public void handle(HttpExchange ex) throws IOException {
            String tenant = tenant(ex);
            switch (ex.getRequestMethod()) {
                case "POST" -> {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                    if (!body.startsWith("{")) { send(ex, 400, "{\"error\":\"config harus objek JSON\"}"); return; }
                    configs.put(tenant, body);
                    System.out.println("OCR config of tenant '" + tenant + "': " + body);
                    send(ex, 200, "{\"ok\":true}");
                }
                case "GET" -> {
                    String config = configs.get(tenant);
                    if (config == null) send(ex, 404, "{\"error\":\"belum ada config OCR\"}");
                    else send(ex, 200, config);
                }
                default -> send(ex, 405, "");
            }
        }
    }
}
