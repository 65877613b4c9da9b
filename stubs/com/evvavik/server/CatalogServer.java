// Stands in for the app's web servers (www.bookshelf.example, books.example, www.books.example, www.newsimages.example):
// an HTTP proxy on 127.0.0.1 that answers every URL the app builds from the catalog in stubs/catalog.json.
package com.evvavik.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Routes (path after any host; the app sends them in absolute form to this proxy):
 * <pre>
 * /webservice/android/androidstart.json                      whole catalog: categories, writers, trans, books, first news page per language
 * /webservice/android/androidupdates.json?bookLastUpdate=S   books whose up_date (UTC) is after epoch second S
 * /webservice/android/androidbooklist.json?withContent=1&id=N the book N with its indexes, chapters and subjects
 * /webservice/android/androidgetdeleted.json                 {"undeleted":[ids of every book]}
 * /webservice/android/androidnews.json?start=O&limit=C&lang=L  news of L, newest id first, C items from offset O
 * /down/type/pdf/file/NAME/                                  a one-page PDF for the book whose pdf_file is NAME
 * /img_book_files/NAME                                       a PNG cover for the book whose img_file is NAME
 * /@image=/img_news_files/NAME[&w=W&h=H&zc=1]                a W x H PNG for the news whose img_file is NAME
 * </pre>
 */
public final class CatalogServer implements HttpHandler {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ObjectMapper mapper = new ObjectMapper();
    private final File file;
    private final HttpServer server;
    /** The server side data; tests may change it (drop a book, move an up_date) or reload() it. */
    public ObjectNode catalog;
    /** Every request target served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private CatalogServer(File file) throws IOException {
        this.file = file;
        reload();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "catalog-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static CatalogServer start(File catalogFile) throws IOException {
        return new CatalogServer(catalogFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void reload() throws IOException {
        catalog = (ObjectNode) mapper.readTree(file);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String target = exchange.getRequestURI().getRawPath() + (query != null ? "?" + query : "");
        requests.add(target);
        // news images carry their parameters after '&' in the path itself
        int cut = target.indexOf('?') >= 0 ? target.indexOf('?') : target.indexOf('&');
        String route = URLDecoder.decode(cut < 0 ? target : target.substring(0, cut), "UTF-8");
        Map<String, String> params = new HashMap<>();
        for (String kv : (cut < 0 ? "" : target.substring(cut + 1)).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) params.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        try {
            synchronized (this) {
                if (route.endsWith("/androidstart.json")) {
                    body = json(start());
                } else if (route.endsWith("/androidupdates.json")) {
                    long after = Long.parseLong(params.getOrDefault("bookLastUpdate", "0"));
                    body = json(answer("books", select("books", b -> seconds(b.path("up_date").asText()) > after)));
                } else if (route.endsWith("/androidbooklist.json")) {
                    body = content(Integer.parseInt(params.get("id")));
                } else if (route.endsWith("/androidgetdeleted.json")) {
                    ArrayNode ids = mapper.createArrayNode();
                    for (JsonNode b : catalog.withArray("books")) ids.add(b.path("ID").asInt());
                    body = json(answer("undeleted", ids));
                } else if (route.endsWith("/androidnews.json")) {
                    int start = Integer.parseInt(params.getOrDefault("start", "0"));
                    int limit = Integer.parseInt(params.getOrDefault("limit", "12"));
                    body = json(answer("news", newsPage(params.get("lang"), start, limit)));
                } else if (route.startsWith("/down/type/pdf/file/")) {
                    JsonNode book = find("books", "pdf_file", route.substring(20).replaceAll("/$", ""));
                    type = "application/pdf";
                    body = book == null ? null : pdf("Book " + book.path("ID").asInt() + ": " + book.path("pdf_file").asText());
                } else if (route.startsWith("/img_book_files/")) {
                    JsonNode book = find("books", "img_file", route.substring(16));
                    type = "image/png";
                    body = book == null ? null : png(120, 170, book.path("ID").asInt() * 0x2F4F73);
                } else if (route.contains("/img_news_files/")) {
                    JsonNode newsItem = find("news", "img_file", route.substring(route.indexOf("/img_news_files/") + 16));
                    type = "image/png";
                    int width = Math.min(1000, Integer.parseInt(params.getOrDefault("w", "180")));
                    int height = Math.min(1000, Integer.parseInt(params.getOrDefault("h", "210")));
                    body = newsItem == null ? null : png(width, height, newsItem.path("ID").asInt() * 0x1B5E20);
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (body == null) {
            send(exchange, 404, "text/plain", ("no such thing: " + target).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, body);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length); // sets Content-Length: the app's progress divides by it
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The start catalog. */
    private ObjectNode start() {
        ArrayNode cats = mapper.createArrayNode();
        for (JsonNode c : catalog.withArray("categories")) {
            int id = c.path("ID").asInt();
            int count = select("books", b -> b.path("subject").asInt() == id || b.path("subject2").asInt() == id
                    || b.path("subject3").asInt() == id).size();
            cats.add(((ObjectNode) c.deepCopy()).put("books", count));
        }
        ObjectNode root = answer("categories", cats);
        root.set("writers", catalog.withArray("writers"));
        root.set("trans", catalog.withArray("trans"));
        root.set("books", catalog.withArray("books"));
        ArrayNode news = mapper.createArrayNode();
        for (String lang : new String[]{"ar", "en", "fa"}) news.addAll(newsPage(lang, 0, 12));
        root.set("news", news);
        return root;
    }

    private byte[] content(int id) throws IOException {
        JsonNode book = find("books", "ID", String.valueOf(id));
        if (book == null) return null;
        ObjectNode root = answer("books", mapper.createArrayNode().add(book));
        for (String kind : new String[]{"indexes", "chapters", "subjects"}) {
            root.set(kind, select(kind, n -> n.path("book").asInt() == id));
        }
        return json(root);
    }

    private ArrayNode newsPage(String lang, int start, int limit) {
        List<JsonNode> all = new ArrayList<>();
        select("news", ofLang(lang)).forEach(all::add);
        all.sort((a, b) -> b.path("ID").asInt() - a.path("ID").asInt());
        ArrayNode page = mapper.createArrayNode();
        for (int i = Math.max(0, start); i < Math.min(all.size(), start + limit); i++) page.add(all.get(i));
        return page;
    }

    private static Predicate<JsonNode> ofLang(String lang) {
        return n -> lang == null || lang.equals(n.path("lang").asText());
    }

    private ArrayNode select(String kind, Predicate<JsonNode> keep) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode n : catalog.withArray(kind)) if (keep.test(n)) out.add(n);
        return out;
    }

    private JsonNode find(String kind, String field, String value) {
        for (JsonNode n : catalog.withArray(kind)) if (n.path(field).asText().equals(value)) return n;
        return null;
    }

    private ObjectNode answer(String key, JsonNode value) {
        ObjectNode root = mapper.createObjectNode();
        root.set(key, value);
        return root;
    }

    private byte[] json(JsonNode node) throws IOException {
        return mapper.writeValueAsBytes(node);
    }

    /** Catalog dates are "yyyy-MM-dd HH:mm:ss" in UTC, as the app's Jackson reads them. */
    static long seconds(String date) {
        return LocalDateTime.parse(date, DATE).toEpochSecond(ZoneOffset.UTC);
    }

    /** A one-page PDF showing the text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 14 Tf 30 360 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A w x h PNG of one colour (0xRRGGBB). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * width];
            for (int x = 0; x < width; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) deflater.write(row);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        int length = data.length;
        out.write(new byte[]{(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
        out.write(typeBytes);
        out.write(data);
        long checksum = crc.getValue();
        out.write(new byte[]{(byte) (checksum >> 24), (byte) (checksum >> 16), (byte) (checksum >> 8), (byte) checksum});
    }
}
