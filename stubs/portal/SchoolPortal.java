/*
 * Stand-in for the school portal server, which can't be had here: a small HTTP server on this
 * machine that answers the app's /services/login.php, /services/routes.php and
 * /getswupdateadmin.asp from the data files beside it in stubs/ (users.txt, routes.txt,
 * version.txt). The app keeps its own URLs: http.proxyHost/http.proxyPort point it here.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolPortal {

    private static final Path DATA = Paths.get("stubs");

    private final HttpServer server;

    /** Starts the portal on a free port of 127.0.0.1. */
    public SchoolPortal() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/login.php", exchange -> answer(exchange, login(form(exchange))));
        server.createContext("/services/routes.php", exchange -> answer(exchange, routes(form(exchange))));
        server.createContext("/getswupdateadmin.asp", exchange -> answer(exchange, version()));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points the JVM's HttpURLConnection requests at this portal. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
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
