/*
 * Stand-in for the school portal server, which can't be had here: a small HTTPS server on this
 * machine that answers the app's /services/login.php, /services/routes.php and
 * /getswupdateadmin.asp from the data files beside it in stubs/ (users.txt, routes.txt,
 * version.txt). Its certificate for schoolportal.example is in stubs/portal.p12. The app keeps its
 * own URLs: https.proxyHost/https.proxyPort point it at this machine, whose proxy tunnels each
 * CONNECT to the portal.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SchoolPortal {

    private static final Path DATA = Paths.get("stubs");
    private static final char[] KEYSTORE_PASSWORD = "schoolportal".toCharArray();

    private final SSLContext tls;
    private final HttpsServer server;
    private final ServerSocket proxy;

    /** Starts the portal and its proxy on free ports of 127.0.0.1. */
    public SchoolPortal() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DATA.resolve("portal.p12"))) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEYSTORE_PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/services/login.php", exchange -> answer(exchange, login(form(exchange))));
        server.createContext("/services/routes.php", exchange -> answer(exchange, routes(form(exchange))));
        server.createContext("/getswupdateadmin.asp", exchange -> answer(exchange, version()));
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread tunnels = new Thread(this::tunnel);
        tunnels.setDaemon(true);
        tunnels.start();
    }

    public void stop() {
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Points the JVM's HTTPS requests at this portal, trusting its certificate. */
    public void useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Answers each CONNECT and then passes the bytes both ways between the app and the portal. */
    private void tunnel() {
        while (!proxy.isClosed()) {
            try {
                Socket app = proxy.accept();
                InputStream request = app.getInputStream();
                // The request's head ends with an empty line: four line-break bytes in a row.
                for (int breaks = 0, b; breaks < 4 && (b = request.read()) != -1;) {
                    breaks = b == '\r' || b == '\n' ? breaks + 1 : 0;
                }
                app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket portal = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                pipe(request, portal.getOutputStream());
                pipe(portal.getInputStream(), app.getOutputStream());
            } catch (IOException e) {
                // the proxy was closed, or one app connection failed
            }
        }
    }

    private static void pipe(InputStream from, OutputStream to) {
        Thread pipe = new Thread(() -> {
            try (from; to) {
                from.transferTo(to);
            } catch (IOException e) {
                // the other side closed
            }
        });
        pipe.setDaemon(true);
        pipe.start();
    }

    private static String login(Map<String, String> form) throws IOException {
        for (String[] user : rows("users.txt")) {
            if (user[0].equals(form.get("Username")) && user[1].equals(form.get("Password"))) {
                return "{\"success\":1,\"sdata\":[{\"USID\":" + quote(user[2]) + ",\"username\":" + quote(user[0])
                        + ",\"passwd\":" + quote(user[1]) + ",\"InstCode\":" + quote(user[3]) + "}]}";
            }
        }
        return "{\"success\":0,\"message\":\"Invalid username or password\"}";
    }

    private static String routes(Map<String, String> form) throws IOException {
        List<String> routes = new ArrayList<>();
        for (String[] route : rows("routes.txt")) {
            if (route[0].equals(form.get("InstCode"))) {
                routes.add("{\"RouteId\":" + quote(route[1]) + ",\"RouteName\":" + quote(route[2])
                        + ",\"VehicleNo\":" + quote(route[3]) + "}");
            }
        }
        return "{\"success\":1,\"routes\":[" + String.join(",", routes) + "]}";
    }

    private static String version() throws IOException {
        String[] version = rows("version.txt").get(0);
        return "{\"success\":true,\"latestVersion\":" + Integer.parseInt(version[0]) + ",\"appURI\":"
                + quote(version[1]) + "}";
    }

    /** The comma-separated rows of a data file, its # comments left out. */
    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(","));
            }
        }
        return rows;
    }

    /** The form-encoded fields of a POST body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String encoded = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        if (!encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
