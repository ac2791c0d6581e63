// Stand-in for the wallpaper API, news database, weather, IP-location and RSS servers: serves the files in stubs/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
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

public class StubServer {

    private static HttpServer server;
    private static String baseUrl;
    private static Path data;

    /** Starts the server once per JVM and returns its base URL, e.g. "http://localhost:8089/". */
    public static synchronized String start(int port) {
        if (server == null) {
            data = Paths.get(System.getProperty("stubs.data", "stubs/data")).toAbsolutePath().normalize();
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", StubServer::handle);
            server.start();
            baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        }
        return baseUrl;
    }

    public static void main(String[] args) {
        System.out.println("Stub server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if (path.equals("api/get")) {
            send(ex, 200, "application/json", walls());
        } else if (path.equals("data/2.5/weather")) {
            weather(ex, query(ex.getRequestURI().getRawQuery()));
        } else if (path.equals("json")) {
            // Every caller gets the same iplocation.json, whereas an IP-location service answers
            // for the address the request comes from.
            file(ex, "iplocation.json");
        } else if (path.startsWith("48x36/")) {
            // The flag size folder of the flag URLs the widget builds.
            file(ex, "flags/" + path.substring(6));
        } else {
            file(ex, path);
        }
    }

    /** The wallpaper list from walls/index.txt, one entry for each image file that is there. */
    private static String walls() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows("walls/index.txt")) {
            Path img = data.resolve("walls").resolve(row[0]);
            if (!Files.isRegularFile(img)) continue;
            sb.append(sb.length() == 0 ? "" : ",")
                    .append("{\"wall_path\":").append(q("walls/" + row[0]))
                    .append(",\"wall_category\":").append(q(row[1]))
                    .append(",\"wall_thum\":").append(q("walls/thumbs/" + row[0]))
                    .append(",\"wall_size\":").append(q((Files.size(img) + 1023) / 1024 + " KB"))
                    .append(",\"wall_price\":").append(q(row[2])).append("}");
        }
        return "{\"success\":true,\"msg\":[" + sb + "]}";
    }

    /** Current weather of a city from weather/cities.txt, in Kelvin unless units asks metric or imperial. */
    private static void weather(HttpExchange ex, Map<String, String> params) throws IOException {
        // Only q and units are read, so a request without a valid appid key, which OpenWeatherMap
        // rejects, still gets an answer here, and lookups by coordinates or city id find no city
        // and get the 404 reply.
        String city = params.getOrDefault("q", "").trim();
        String units = params.getOrDefault("units", "");
        for (String[] c : rows("weather/cities.txt")) {
            if (!c[0].equalsIgnoreCase(city)) continue;
            double temp = Double.parseDouble(c[6]), wind = Double.parseDouble(c[8]);
            if (units.equals("imperial")) {
                temp = temp * 9 / 5 + 32;
                wind = wind / 0.44704;
            } else if (!units.equals("metric")) {
                temp += 273.15;
            }
            // The reply holds only coord, the weather description and icon, temp_max, humidity,
            // wind speed, country and name, a small part of the fields OpenWeatherMap returns;
            // temp_max is the single temperature listed for the city.
            send(ex, 200, "application/json", "{\"coord\":{\"lon\":" + c[3] + ",\"lat\":" + c[2] + "}"
                    + ",\"weather\":[{\"description\":" + q(c[4]) + ",\"icon\":" + q(c[5]) + "}]"
                    + ",\"main\":{\"temp_max\":" + round(temp) + ",\"humidity\":" + c[7] + "}"
                    + ",\"wind\":{\"speed\":" + round(wind) + "}"
                    + ",\"sys\":{\"country\":" + q(c[1]) + "},\"name\":" + q(c[0]) + ",\"cod\":200}");
            return;
        }
        send(ex, 404, "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}");
    }

    /** A file under the data folder; in .json and .xml text ${server} becomes the base URL. */
    private static void file(HttpExchange ex, String path) throws IOException {
        Path f = data.resolve(path).normalize();
        if (!f.startsWith(data) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String name = f.getFileName().toString().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("json") ? "application/json" : ext.equals("xml") ? "application/rss+xml"
                : ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("html") ? "text/html" : "application/octet-stream";
        if (ext.equals("json") || ext.equals("xml")) {
            send(ex, 200, type, Files.readString(f).replace("${server}", baseUrl));
        } else {
            send(ex, 200, type, Files.readAllBytes(f));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The lines of a comma-separated data file, without blank lines and # comments. */
    private static List<String[]> rows(String path) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(path))) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(","));
        }
        return rows;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }
}
