/*
 * Stand-in for the app's server (BaseUrl.ROOT_URL, setting keikopos.server) and for the OCR service
 * (the OCR base URL setting), which are not here. It keeps what the app sends, per tenant (the
 * Authorization header), in memory while it runs.
 *
 *   java stubs/KeikoServerStub.java [port]      (default 8787, the app's default server)
 *
 * Paths, one handler each:
 *   /ocr/config   POST: keeps the tenant's OCR config (the JSON body as sent); GET: answers it back.
 *   /v1/chat/completions   POST: a chat-completions request carrying an invoice image (data URL);
 *                 Debian's tesseract (apt-get install tesseract-ocr) reads the image, the item lines
 *                 (name, qty, [unit], price[, total]) are answered as a JSON array in the message content.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeikoServerStub {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/ocr/config", new OcrConfigHandler());
        server.createContext("/v1/chat/completions", new ChatCompletionsHandler());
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

    static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** The OCR service: reads the invoice image with tesseract and answers its item lines. */
    static class ChatCompletionsHandler implements HttpHandler {
        static final Pattern IMAGE = Pattern.compile("data:image/[a-zA-Z]+;base64,([A-Za-z0-9+/=]+)");
        static final Pattern MODEL = Pattern.compile("\"model\"\\s*:\\s*\"([^\"]*)\"");
        static final String NUM = "(\\d[\\d.,]*)";
        /** name, qty, optional unit, price, optional line total; "Rp" may stand before a price. */
        static final Pattern ITEM = Pattern.compile("^(.*?[A-Za-z].*?)\\s+" + NUM + "\\s+(?:([A-Za-z]{2,6})\\s+)?(?:Rp\\.?\\s*)?" + NUM + "(?:\\s+(?:Rp\\.?\\s*)?" + NUM + ")?$");

        @Override
        public void handle(HttpExchange ex) throws IOException {
            if (!ex.getRequestMethod().equals("POST")) { send(ex, 405, ""); return; }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher img = IMAGE.matcher(body);
            if (!img.find()) { send(ex, 400, "{\"error\":{\"message\":\"tidak ada gambar (data URL) di pesan\"}}"); return; }
            String text;
            try {
                text = tesseract(Base64.getDecoder().decode(img.group(1)));
            } catch (Exception e) {
                send(ex, 500, "{\"error\":{\"message\":" + json("tesseract gagal: " + e.getMessage()) + "}}");
                return;
            }
            System.out.println("OCR text:\n" + text);
            List<String> items = new ArrayList<>();
            for (String line : text.split("\\R")) {
                Matcher m = ITEM.matcher(line.trim());
                if (!m.matches()) continue;
                String unit = m.group(3) == null ? "" : m.group(3);
                items.add("{\"kode\":\"\",\"nama\":" + json(m.group(1).trim()) + ",\"qty\":" + number(m.group(2)) + ",\"satuan\":" + json(unit)
                        + ",\"hpp\":" + number(m.group(4)) + ",\"discount\":0}");
            }
            Matcher model = MODEL.matcher(body);
            String content = "[" + String.join(",", items) + "]";
            send(ex, 200, "{\"id\":\"ocr-stub\",\"object\":\"chat.completion\",\"model\":" + json(model.find() ? model.group(1) : "")
                    + ",\"choices\":[{\"index\":0,\"message\":{\"role\":\"assistant\",\"content\":" + json(content) + "},\"finish_reason\":\"stop\"}]}");
        }

        /** Indonesian numbers: '.' groups thousands, ',' marks decimals. */
        static String number(String s) {
            String n = s.replace(".", "").replace(',', '.');
            return String.valueOf(Double.parseDouble(n.endsWith(".") ? n + "0" : n));
        }

        static String tesseract(byte[] image) throws IOException, InterruptedException {
            Path file = Files.createTempFile("invoice", ".img");
            try {
                Files.write(file, image);
                Process p = new ProcessBuilder("tesseract", file.toString(), "stdout", "--psm", "6").redirectErrorStream(false).start();
                String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
                if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IOException(err.trim());
                return out;
            } finally {
                Files.deleteIfExists(file);
            }
        }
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
