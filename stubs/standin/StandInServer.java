/*
 * Stand-in for the outside servers the app calls: the PubNative ad network (ads, icons, click
 * URLs) and the install-tracking events endpoint. It is a stand-in, not those services: a small
 * local server on 127.0.0.1 that answers from the data file stubs/standin/ads.json and records
 * the events it receives.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer {

    /**
     * The ads served under /pubnative/, read on each request, relative to the project folder.
     */
    public static final String ADS_FILE = "stubs/standin/ads.json";

    private static final int ICON_SIZE = 48;

    private final HttpServer server;
    private final List<String> receivedEvents = new ArrayList<>();

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Binds 127.0.0.1 only; port 0 takes any free port.
     */
    public static StandInServer start(int port) {
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            final StandInServer res = new StandInServer(httpServer);
            httpServer.createContext("/pubnative/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    res.answerAds(exchange);
                }
            });
            httpServer.createContext("/icons/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    res.answerIcon(exchange);
                }
            });
            httpServer.createContext("/click/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // Clicks get a plain-text 200 answer naming the path. They are not sent on to
                    // any store page, and nothing is recorded for them.
                    send(exchange, 200, "text/plain", ("click " + exchange.getRequestURI().getPath())
                            .getBytes(StandardCharsets.UTF_8));
                }
            });
            httpServer.createContext("/events/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // Any method and any path under /events/ is accepted and answered "ok"; no
                    // event is checked or rejected here.
                    res.recordEvent(exchange);
                }
            });
            httpServer.start();
            return res;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * Each request under /events/ as "METHOD /events/...?query\n" + body, in arrival order.
     */
    public List<String> getReceivedEvents() {
        synchronized (receivedEvents) {
            return new ArrayList<>(receivedEvents);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer server = start(port);
        System.out.println(server.getBaseUrl());
    }

    /**
     * PubNative answer: status "ok" and the ads of the data file, at most ad_count of them, with
     * icon, click and impression URLs on this server.
     */
    private void answerAds(HttpExchange exchange) throws IOException {
        JsonArray data = readAds();
        int count = data.size();
        String adCount = queryParam(exchange, "ad_count");
        if (adCount != null) {
            // Only ad_count is read from the query, and every other parameter is ignored. An
            // ad_count of zero or less makes count non-positive, so the loop adds nothing and the
            // answer is an empty ads list with status "ok".
            count = Math.min(count, Integer.parseInt(adCount));
        }
        JsonArray ads = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject item = data.get(i).getAsJsonObject();
            JsonObject details = new JsonObject();
            details.addProperty("name", item.get("title").getAsString());
            details.addProperty("platform", "android");
            details.addProperty("store_id", item.get("store_id").getAsString());
            details.addProperty("category", item.get("category").getAsString());
            details.addProperty("store_rating", item.get("store_rating").getAsFloat());

            JsonObject beacon = new JsonObject();
            beacon.addProperty("type", "impression");
            // The impression beacon, icon and click URLs all point back at this server and are
            // keyed by the ad's index in the data file. Firing them reaches recordEvent,
            // answerIcon or the /click/ handler rather than any ad network.
            beacon.addProperty("url", getBaseUrl() + "events/impression/" + i);
            JsonArray beacons = new JsonArray();
            beacons.add(beacon);

            JsonObject ad = new JsonObject();
            ad.addProperty("type", "native");
            ad.addProperty("title", item.get("title").getAsString());
            ad.addProperty("description", item.get("description").getAsString());
            ad.addProperty("cta_text", item.get("cta_text").getAsString());
            ad.addProperty("icon_url", getBaseUrl() + "icons/" + i + ".png");
            ad.addProperty("click_url", getBaseUrl() + "click/" + i);
            ad.addProperty("points", item.get("points").getAsInt());
            ad.add("beacons", beacons);
            ad.add("app_details", details);
            ads.add(ad);
        }
        JsonObject res = new JsonObject();
        res.addProperty("status", "ok");
        res.add("ads", ads);
        send(exchange, 200, "application/json", res.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * /icons/N.png: a square PNG in the colour the data file gives ad N.
     */
    private void answerIcon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/icons/".length());
        JsonArray data = readAds();
        int index;
        try {
            index = Integer.parseInt(name.replace(".png", ""));
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= data.size()) {
            send(exchange, 404, "text/plain", "no icon".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Icons are drawn, not fetched: each is a flat square in the ad's icon_color, read as
        // hexadecimal after that string's first character.
        int rgb = Integer.parseInt(data.get(index).getAsJsonObject().get("icon_color").getAsString()
                .substring(1), 16);
        send(exchange, 200, "image/png", png(ICON_SIZE, rgb));
    }

    private void recordEvent(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0) {
            body.write(buf, 0, len);
        }
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (receivedEvents) {
            receivedEvents.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
                    + (query == null ? "" : "?" + query) + "\n" + body.toString("UTF-8"));
        }
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray readAds() throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(ADS_FILE).toPath()),
                StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            return root.getAsJsonObject().getAsJsonArray("ads");
        }
    }

    private static String queryParam(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * A one-colour RGB PNG of size x size pixels.
     */
    private static byte[] png(int size, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});

        ByteArrayOutputStream res = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(res);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return res.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
