// Stands in for the app's backend: the config service, the user service over HTTPS (user, localization, browser popup, ping,
// IPsec certificate) and DNS resolve.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrorex.crypt.Crypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

// The app's made-up hosts reach this server through http.proxyHost/http.proxyPort, so it routes by Host header and path.
// The user service answers over HTTPS only: https.proxyHost/https.proxyPort bring the CONNECT tunnels here, and they go on
// to an HTTPS server whose key keytool makes for accounts-api.example (javax.net.ssl.keyStore, also the trust store).
public final class BackendServer implements HttpHandler {

    private static final String CONFIG_HOST = "config-server.example";
    private static final String USER_HOST = "accounts-api.example";
    private static final String DNS_HOST = "dns.vpn-speed.example";
    private static final String POPUP_URL = "http://offers.vpn-speed.example/welcome";
    private static final Path DATA = Paths.get("stubs", "data");

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnels;
    private final Crypt crypt = new Crypt();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> installReferrers = new HashMap<>();
    private final JsonObject config;

    private BackendServer(int port, int tlsPort) throws IOException, GeneralSecurityException {
        config = JsonParser.parseString(data("config.json")).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        tlsServer.createContext("/", this);
        tlsServer.start();
        tunnels = new ServerSocket(tlsPort, 50, InetAddress.getLoopbackAddress());
        daemon(new Runnable() {
            @Override
            public void run() {
                acceptTunnels();
            }
        });
    }

    public static BackendServer start(int port, int tlsPort) {
        try {
            makeKey();
            return new BackendServer(port, tlsPort);
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("Backend cannot listen on ports " + port + " and " + tlsPort, e);
        }
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnels.close();
        } catch (IOException ignored) {
        }
    }

    private static void makeKey() throws IOException, InterruptedException {
        String store = System.getProperty("javax.net.ssl.keyStore");
        if (!Files.exists(Paths.get(store))) {
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-keystore", store, "-storepass", System.getProperty("javax.net.ssl.keyStorePassword"),
                    "-alias", USER_HOST, "-keyalg", "RSA", "-dname", "CN=" + USER_HOST, "-ext", "SAN=dns:" + USER_HOST,
                    "-validity", "3650").inheritIO().start().waitFor();
        }
    }

    // Answers each CONNECT, whatever host it names, and relays the tunnel to the HTTPS server.
    private void acceptTunnels() {
        while (!tunnels.isClosed()) {
            try {
                Socket client = tunnels.accept();
                InputStream in = client.getInputStream();
                while (!readLine(in).isEmpty()) {
                    // The CONNECT line and its headers.
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket target = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort());
                relay(client, target);
                relay(target, client);
            } catch (IOException ignored) {
                // Closed by stop(), or the client went away.
            }
        }
    }

    // Copies until either side closes, then closes both.
    private static void relay(final Socket from, final Socket to) {
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    from.getInputStream().transferTo(to.getOutputStream());
                } catch (IOException ignored) {
                } finally {
                    try {
                        from.close();
                        to.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    // The stored user (live object) or null; tests may read or change it, e.g. the "type".
    public synchronized JsonObject getUser(String userId) {
        return users.get(userId);
    }

    // The served config (live object); tests may change it, e.g. the session timer's removeTimerFlow.
    public synchronized JsonObject getConfig() {
        return config;
    }

    public synchronized String getInstallReferrer(String userId) {
        return installReferrers.get(userId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String route = host + exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = crypt.decrypt(read(exchange.getRequestBody()));
            if (USER_HOST.equals(host) && !(exchange instanceof HttpsExchange)) {
                send(exchange, 403, "");
                return;
            }
            synchronized (this) {
                route(exchange, route, query, body);
            }
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String route, Map<String, String> query, String body) throws IOException {
        switch (route) {
            case CONFIG_HOST + "/config":
                send(exchange, 200, crypt.encrypt(config.toString()));
                break;
            case USER_HOST + "/user":
                send(exchange, 200, crypt.encrypt(user(query.get("userId")).toString()));
                break;
            case USER_HOST + "/referrer":
                // The user whose shared link brought the install gets the session timer removed.
                JsonObject referring = body == null ? null : users.get(body);
                if (referring != null) {
                    referring.addProperty("timerEnabled", false);
                }
                send(exchange, referring != null ? 200 : 404, "");
                break;
            case USER_HOST + "/install_referrer":
                installReferrers.put(query.get("userId"), body);
                send(exchange, body != null ? 200 : 400, "");
                break;
            case USER_HOST + "/subscription":
                JsonObject subscriber = user(query.get("userId"));
                if (anyPurchased(body)) {
                    subscriber.addProperty("type", "PREMIUM");
                } else if ("PREMIUM".equals(subscriber.get("type").getAsString())) {
                    subscriber.addProperty("type", "FREE");
                }
                send(exchange, 200, crypt.encrypt(subscriber.toString()));
                break;
            case USER_HOST + "/purchase":
                user(query.get("userId")).addProperty("timerEnabled", !anyPurchased(body));
                send(exchange, 200, "");
                break;
            case USER_HOST + "/strings":
                JsonElement strings = JsonParser.parseString(data("strings.json")).getAsJsonObject().get(query.get("language"));
                send(exchange, strings != null ? 200 : 404, strings != null ? crypt.encrypt(strings.toString()) : "");
                break;
            case USER_HOST + "/popup":
                send(exchange, 200, crypt.encrypt(POPUP_URL + "?app=" + query.get("appName")));
                break;
            case USER_HOST + "/ping":
                send(exchange, 200, "pong");
                break;
            case USER_HOST + "/ipsec/ca.crt":
                send(exchange, 200, data("ipsec_ca.crt"));
                break;
            case DNS_HOST + "/resolve":
                String ips = resolve(query.get("name"));
                send(exchange, ips != null ? 200 : 404, ips != null ? ips : "");
                break;
            default:
                send(exchange, 404, "");
        }
    }

    private JsonObject user(String userId) {
        JsonObject user = users.get(userId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("username", "u" + (10000000 + random.nextInt(90000000)));
            user.addProperty("password", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
            user.addProperty("type", "FREE");
            user.addProperty("timerEnabled", true);
            users.put(userId, user);
        }
        return user;
    }

    private static boolean anyPurchased(String purchases) {
        if (purchases != null) {
            for (JsonElement purchase : JsonParser.parseString(purchases).getAsJsonArray()) {
                if (purchase.getAsJsonObject().get("purchased").getAsBoolean()) {
                    return true;
                }
            }
        }
        return false;
    }

    // dns.txt: one "name ip ip ..." line per address.
    private static String resolve(String name) throws IOException {
        for (String line : data("dns.txt").split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length > 1 && parts[0].equals(name)) {
                StringBuilder ips = new StringBuilder();
                for (int i = 1; i < parts.length; i++) {
                    ips.append(parts[i]).append('\n');
                }
                return ips.toString();
            }
        }
        return null;
    }

    private static String data(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.size() > 0 ? out.toString("UTF-8") : null;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
