/*
 * Stand-in for the servers the app names (ads, updates, the licence check and billing), which
 * cannot be had here. It answers on 127.0.0.1:80 (http) and :443 (https, with a self-signed
 * certificate for those names that it makes with keytool on first start) from the files in
 * data/ and the request. The licence check always refuses and billing answers unpaid.
 *
 * Start from the project root: java stubs/server/StandInServer.java
 * (with --keystore it only makes the certificate; the build does that so the tests' JVM trusts it).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final File DATA = new File("stubs/server/data");
    static final File KEYSTORE = new File("target/standin.p12");
    static final String PASSWORD = "standin";
    static final String NAMES = "api.example,app.example,adserver.example,apps.example,ltapp.example,updates.example";
    static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    static final Map<String, Integer> users = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        SSLContext ssl = sslContext();
        if (args.length > 0 && args[0].equals("--keystore"))
            return;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", StandInServer::handle);
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandInServer::handle);
        https.start();
        System.out.println("stand-in server on 127.0.0.1:80 and :443");
    }

    static SSLContext sslContext() throws Exception {
        if (!KEYSTORE.exists()) {
            KEYSTORE.getParentFile().mkdirs();
            StringBuilder san = new StringBuilder("SAN=");
            for (String name : NAMES.split(","))
                san.append(san.length() > 4 ? "," : "").append("dns:").append(name);
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.example", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", KEYSTORE.getPath(), "-storepass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0)
                throw new IllegalStateException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod()))
                q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("/files/")) {
                file(exchange, new File(DATA, "files/" + new File(path).getName()));
            } else if (path.endsWith("/index/updatelog.html")) {
                send(exchange, "{\"status\":\"1\",\"message\":\"success\",\"data\":" + read("update.json") + "}");
            } else if (path.endsWith("/index/channel.html")) {
                send(exchange, "{\"status\":\"1\",\"message\":\"success\",\"data\":" + read("channel.json") + "}");
            } else if (path.endsWith("/index/tstime.html") || path.endsWith("/index/apptime.html")) {
                send(exchange, String.valueOf(new File(DATA, "ads.json").lastModified() / 1000));
            } else if (path.endsWith("/index/tsadlist.html")) {
                send(exchange, "{\"status\":\"1\",\"data\":" + read("ads.json") + "}");
            } else if (path.endsWith("/index/adlist.html")) {
                send(exchange, page(read("ads.json"), number(q.get("page"), 1), number(q.get("pagerow"), 10)));
            } else if (path.endsWith("/index/uphit.html") || path.endsWith("/form/uphits.html")) {
                String key = q.getOrDefault("adid", q.get("subid")) + ":" + q.getOrDefault("sort", q.get("field"));
                hits.merge(key, 1, Integer::sum);
                send(exchange, "1");
            } else if (path.equals("/hits")) {
                send(exchange, hits.toString());
            } else if (path.endsWith("/user/appmoney.html")) {
                send(exchange, "{\"status\":\"1\",\"data\":{\"app_money\":" + read("price.txt").trim() + "}}");
            } else if (path.endsWith("/user/autousadd.html")) {
                String imei = q.get("imei");
                if (imei == null || imei.isEmpty() || q.get("imsi") == null) {
                    send(exchange, "{\"status\":\"0\",\"message\":\"imei and imsi are needed\"}");
                } else {
                    int id = users.computeIfAbsent(q.get("appid") + ":" + imei, k -> users.size() + 1);
                    send(exchange, "{\"status\":\"1\",\"data\":{\"id\":\"" + id + "\",\"us_money\":\"0\"}}");
                }
            } else if (path.endsWith("/pay/getappcheck.html")) {
                send(exchange, "{\"status\":\"0\",\"message\":\"no payment for imei " + q.get("imei") + "\"}");
            } else if (path.endsWith("/pay/index.html")) {
                send(exchange, "<html><body>Pay for app " + q.get("appid") + " on device " + q.get("imei")
                        + ": unpaid</body></html>");
            } else {
                send(exchange, "<html><body>" + exchange.getRequestHeaders().getFirst("Host") + path + "</body></html>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** One page of the JSON array of ads, split at its top-level objects. */
    static String page(String ads, int page, int rows) {
        java.util.List<String> items = new java.util.ArrayList<>();
        int depth = 0, start = -1;
        for (int i = 0; i < ads.length(); i++) {
            char c = ads.charAt(i);
            if (c == '{' && depth++ == 0)
                start = i;
            else if (c == '}' && --depth == 0)
                items.add(ads.substring(start, i + 1));
        }
        int from = Math.min(items.size(), (page - 1) * rows), to = Math.min(items.size(), from + rows);
        return "{\"hasNext\":" + (to < items.size()) + ",\"dataList\":[" + String.join(",", items.subList(from, to)) + "]}";
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Serves a data file, from the offset of a "Range: bytes=N-" request when there is one. */
    static void file(HttpExchange exchange, File file) throws Exception {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") ? number(range.substring(6, range.indexOf('-')), 0) : 0;
        if (from >= bytes.length)
            from = 0;
        if (from > 0)
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }
}
