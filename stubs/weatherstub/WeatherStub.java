package weatherstub;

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
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the public current-weather service, which can't be reached here: an HTTP server on
 * 127.0.0.1 that answers GET /data/2.5/weather?lat=..&lon=..&units=.. with the weather of the
 * station nearest to lat and lon, read from a CSV file (name, lat, lon, condition id, °C), in the
 * same JSON shape, its temperature in the units asked for (imperial °F, metric °C, else kelvin).
 * Run alone: java -cp target/classes weatherstub.WeatherStub stubs/weatherstub/stations.csv 8089
 */
public class WeatherStub {

    public static final String PATH = "/data/2.5/weather";
    private final List<String[]> stations = new ArrayList<>();
    private final HttpServer server;

    public WeatherStub(Path data, int port) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                stations.add(line.split(","));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    /* The address to give the app as its weatherUrl setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String body;
        int status = 200;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            String[] nearest = stations.get(0);
            for (String[] station : stations) {
                if (distance(lat, lon, station) < distance(lat, lon, nearest)) {
                    nearest = station;
                }
            }
            double celsius = Double.parseDouble(nearest[4]);
            String units = query.getOrDefault("units", "standard");
            double temp = units.equals("imperial") ? celsius * 9 / 5 + 32 : units.equals("metric") ? celsius : celsius + 273.15;
            // Only coord, weather id, main.temp, name and cod are sent, fewer fields than the
            // public service returns, and the appid key that the service requires is ignored here.
            body = String.format(Locale.US, "{\"coord\":{\"lon\":%s,\"lat\":%s},\"weather\":[{\"id\":%s}],"
                    + "\"main\":{\"temp\":%.2f},\"name\":\"%s\",\"cod\":200}", nearest[2], nearest[1], nearest[3], temp, nearest[0]);
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /* The central angle between the point and the station, in radians. */
    private static double distance(double lat, double lon, String[] station) {
        double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(Double.parseDouble(station[1]));
        double dLon = Math.toRadians(Double.parseDouble(station[2]) - lon);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.sqrt(Math.min(1, h)));
    }

    public static void main(String[] args) throws IOException {
        WeatherStub stub = new WeatherStub(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("weatherUrl: " + stub.url());
    }
}
