/*
 * Stand-in for the game list server that the app's online tabs read, which is not to be had: plain
 * Java on the JDK's HTTP server, on this machine, at the port it is given (0 takes a free one).
 * GET /list?page=N&lang=ch|ot answers the N-th page of that language's games from games.json
 * beside this file, as a JSON array with the app's Game field names, and [] past the last page;
 * download_url and thumbnail point back at this server. GET /download/<item_id>.apk serves the
 * game's file (a Range request gets 206 and the rest of it), GET /thumb/<item_id>.png a plain
 * solid-colour thumbnail.
 */
package listserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class GameListServer {

    public static final int PAGE_SIZE = 6;
    public static final int FILE_SIZE = 64 * 1024;
    private static final int CHUNK = 1024;

    private final JsonObject games;
    private final Set<String> ids = new HashSet<String>();
    private final byte[] thumbnail;
    private final HttpServer server;
    private final String address;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile int chunkDelayMillis;

    public GameListServer(int port) throws IOException {
        games = new JsonParser().parse(new InputStreamReader(
                GameListServer.class.getResourceAsStream("games.json"), "UTF-8")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> language : games.entrySet()) {
            for (JsonElement game : language.getValue().getAsJsonArray()) {
                ids.add(game.getAsJsonObject().get("item_id").getAsString());
            }
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0x3F51B5));
        graphics.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        thumbnail = png.toByteArray();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/list", this::list);
        server.createContext("/download/", this::download);
        server.createContext("/thumb/", exchange -> send(exchange, 200, "image/png", thumbnail));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The server's own address, http://127.0.0.1:port. */
    public String getAddress() {
        return address;
    }

    /** Each request's path and query, with its Range header if any, in the order they came. */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    /** Slows the downloads down: a pause after each kilobyte. */
    public void setChunkDelayMillis(int chunkDelayMillis) {
        this.chunkDelayMillis = chunkDelayMillis;
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        JsonArray all = games.getAsJsonArray(query.get("lang"));
        int first = (Integer.parseInt(query.get("page")) - 1) * PAGE_SIZE;
        JsonArray page = new JsonArray();
        for (int i = Math.max(first, 0); all != null && i < all.size() && i < first + PAGE_SIZE; i++) {
            JsonObject game = all.get(i).getAsJsonObject().deepCopy();
            String id = game.get("item_id").getAsString();
            game.addProperty("download_url", address + "/download/" + id + ".apk");
            game.addProperty("thumbnail", address + "/thumb/" + id + ".png");
            page.add(game);
        }
        send(exchange, 200, "application/json; charset=utf-8", page.toString().getBytes("UTF-8"));
    }

    private void download(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestURI() + (range == null ? "" : " " + range));
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        String id = name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
        if (!ids.contains(id)) {
            send(exchange, 404, "text/plain", "no such game".getBytes("UTF-8"));
            return;
        }
        int start = range != null && range.startsWith("bytes=")
                ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (FILE_SIZE - 1) + "/" + FILE_SIZE);
        }
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, FILE_SIZE - start);
        OutputStream out = exchange.getResponseBody();
        try {
            long itemId = Long.parseLong(id);
            byte[] chunk = new byte[CHUNK];
            for (int at = start; at < FILE_SIZE; at += chunk.length) {
                int length = Math.min(CHUNK, FILE_SIZE - at);
                for (int i = 0; i < length; i++) {
                    chunk[i] = byteAt(itemId, at + i);
                }
                out.write(chunk, 0, length);
                out.flush();
                if (chunkDelayMillis > 0) {
                    Thread.sleep(chunkDelayMillis);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    /** The byte at a position of a game's download file. */
    public static byte byteAt(long itemId, long position) {
        return (byte) (itemId + position * 31);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        exchange.close();
    }
}
