// Part of the backend stand-in (the app's real backend isn't available): its own small program, not app code.
package com.pritario.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend and the outside services it names, all on 127.0.0.1:443 (HTTPS)
 * plus socket.io on 8089. Usage: StubServer dataFile keystore.p12 password uploadDir
 */
public final class StubServer {
    private final Api api;
    private final Path uploads;
    private final AtomicInteger uploadCount = new AtomicInteger();

    private StubServer(Api api, Path uploads) {
        this.api = api;
        this.uploads = uploads;
    }

    public static void main(String[] args) {
        try {
            start(args);
            System.out.println("stub server ready");
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void start(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        ObjectNode seed = (ObjectNode) Store.M.readTree(Paths.get(args[0]).toFile());
        char[] pw = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        Path uploads = Files.createDirectories(Paths.get(args[3]));

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new StubServer(new Api(seed), uploads)::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Sockets.start(args[1], args[2]);
    }

    private void handle(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            switch (host) {
                // Static map requests get a flat tinted picture with one dot, sized from the size
                // parameter and capped at 1024 pixels per side, not a rendered map as the Google
                // Static Maps API returns; the key and all other parameters are ignored.
                case "maps.googleapis.com": png(ex, query.getOrDefault("size", "200x200"), query.get("center")); return;
                // Every Graph API path gets the same kind of 200x200 generated picture, where
                // graph.facebook.com would answer with real profile data or images.
                case "graph.facebook.com": png(ex, "200x200", path); return;
                // Geocoding here matches only stored hospital locations and listings and gives at
                // most one result, else ZERO_RESULTS; the Google Geocoding API can return several
                // results and statuses such as REQUEST_DENIED for a bad key, which never appear in
                // this stub.
                case "maps.google.com": json(ex, geocode(query.getOrDefault("address", ""))); return;
                // Every request to this host, translation requests included, gets the stored
                // language list, whatever target or key it sends; the real service would translate
                // text on its translate endpoint.
                case "translation.googleapis.com": json(ex, languages()); return;
                // A video URL gets a bare HTML page naming the video id, with no player, unlike
                // YouTube.
                case "www.youtube.com":
                    send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>Video " + path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9_-]", "")
                            + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                default:
            }
            if (path.startsWith("/api/")) {
                Map<String, String> params = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                params.putAll(query);
                ObjectNode reply = api.handle(path.substring(5), host, params);
                System.err.println("stub: " + host + path + " " + params + " -> " + (reply == null ? 404 : reply.path("status").asText()));
                if (reply == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else json(ex, reply);
            } else if (path.equals("/imageuploadapi.php")) {
                json(ex, upload(ex, host));
            } else if (path.startsWith("/uploads/")) {
                Path f = uploads.resolve(path.substring(9).replaceAll("[/\\\\]", ""));
                if (Files.isRegularFile(f)) send(ex, 200, contentType(f.toString()), Files.readAllBytes(f));
                else if (f.getFileName().toString().startsWith("seed_")) png(ex, "300x300", f.getFileName().toString());
                else if (f.getFileName().toString().equals("default_user.png")) png(ex, "100x100", null);
                else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        if (body == null || body.isEmpty()) return m;
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    static void json(HttpExchange ex, JsonNode n) throws java.io.IOException {
        send(ex, 200, "application/json; charset=utf-8", Store.M.writeValueAsBytes(n));
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".png") ? "image/png" : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
    }

    /** A plain generated picture: a tint taken from the request, with a marker in the middle (the default user picture, seed null, has none). */
    static void png(HttpExchange ex, String size, String seed) throws java.io.IOException {
        String[] wh = size.split("x");
        int w = Math.min(Math.max((int) Store.num(wh[0]), 1), 1024), h = wh.length > 1 ? Math.min(Math.max((int) Store.num(wh[1]), 1), 1024) : w;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = String.valueOf(seed).hashCode();
        g.setColor(new Color(160 + (hash & 63), 170 + ((hash >> 6) & 63), 160 + ((hash >> 12) & 63)));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(200, 40, 40));
        if (seed != null) g.fillOval(w / 2 - 6, h / 2 - 6, 12, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** Geocoding from the stored hospital locations and listing addresses. */
    ObjectNode geocode(String address) {
        String q = address.trim().toLowerCase(Locale.ROOT);
        ArrayNode results = Store.arr();
        synchronized (api) {
            for (JsonNode h : api.c("hospitals"))
                for (JsonNode l : h.path("locations"))
                    if (!q.isEmpty() && matches(q, Store.s(l, "location"), Store.s(h, "name")) && results.size() == 0)
                        results.add(place(Store.s(l, "location"), Store.s(l, "latitude"), Store.s(l, "longitude"),
                                Store.s(l, "country"), Store.s(l, "country_code"), ""));
            for (JsonNode l : api.c("listings")) {
                JsonNode country = api.by("country", "id", Store.s(l, "country_id"));
                if (!q.isEmpty() && results.size() == 0 && matches(q, api.address(l), Store.s(l, "city")))
                    results.add(place(api.address(l), Store.s(l, "lat"), Store.s(l, "lon"), Store.s(country, "name"),
                            Store.s(country, "country_code"), Store.s(l, "city")));
            }
        }
        return Store.o("status", results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results);
    }

    static boolean matches(String q, String... texts) {
        for (String t : texts) {
            String s = t.toLowerCase(Locale.ROOT);
            if (!s.isEmpty() && (s.contains(q) || q.contains(s))) return true;
        }
        return false;
    }

    static ObjectNode place(String address, String lat, String lng, String country, String code, String city) {
        ArrayNode comps = Store.arr();
        if (!city.isEmpty()) comps.add(Store.o("long_name", city, "short_name", city, "types", Store.arr().add("locality").add("political")));
        comps.add(Store.o("long_name", country, "short_name", code, "types", Store.arr().add("country").add("political")));
        ObjectNode loc = Store.M.createObjectNode().put("lat", Store.num(lat)).put("lng", Store.num(lng));
        return Store.o("formatted_address", address, "address_components", comps, "geometry", Store.o("location", loc));
    }

    ObjectNode languages() {
        ArrayNode langs = Store.arr();
        synchronized (api) {
            for (JsonNode l : api.c("languages")) langs.add(Store.o("language", Store.s(l, "code"), "name", Store.s(l, "name")));
        }
        return Store.o("data", Store.o("languages", langs));
    }

    /** multipart/form-data with text parts and the file part "images". */
    ObjectNode upload(HttpExchange ex, String host) throws java.io.IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return Store.no("No image was sent");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] sep = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String stored = null;
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2, next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            int dataEnd = Math.max(headEnd + 4, next - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null && "images".equals(name) && dataEnd > headEnd + 4) {
                String ext = file.matches(".*\\.[A-Za-z0-9]{1,5}$") ? file.substring(file.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
                stored = "up" + System.currentTimeMillis() + "_" + uploadCount.incrementAndGet() + ext;
                Files.write(uploads.resolve(stored), java.util.Arrays.copyOfRange(body, headEnd + 4, dataEnd));
            } else if (name != null) fields.put(name, new String(body, headEnd + 4, dataEnd - headEnd - 4, StandardCharsets.UTF_8));
            pos = next;
        }
        System.err.println("stub: " + host + " upload " + fields + " -> " + stored);
        if (stored == null) return Store.no("No image was sent");
        return Store.ok("Image uploaded", Store.o("name", stored, "image", "https://" + host + "/uploads/" + stored));
    }

    static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
