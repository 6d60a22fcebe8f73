package com.ralnedor.stub.business;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's business HTTP server ("msvr://" in BusinessRequest) and its photo upload and image
 * hosts (upload1.photohost.example, upload.example, img1.photohost.example, img1.media.example), on 127.0.0.1.
 * Wire format: POST, JSON body (or base64 JSON for "text/html"), headers _token (hex of CryptoUtil.encryptToken
 * keyed by _time), _time, _appv, _deviceId; answer {code, msg, data}, code "10" for an unknown token. _sign is not
 * checked. The work is done by {@link BusinessApi} on in-memory data; tests reach it through {@link #api}.
 * Also the pages the app opens: the shop and the user agreement (/eula); and a picture at each picture URL
 * its answers name (goods, banks, backgrounds): one solid shape, its colour by id.
 * Run alone: java -cp <classpath> com.ralnedor.stub.business.BusinessServer [port]
 */
public class BusinessServer implements HttpHandler {

    static final String SETTINGS = "src/main/assets/settings.json";
    /** The colours of the pictures, by id (goods 1 to 4 have the colours of their gifts in assets/gift). */
    static final int[] COLORS = {0xE53935, 0xEC407A, 0xFFB300, 0x8E24AA, 0x1E88E5, 0x43A047, 0x00ACC1, 0xF4511E,
            0x6D4C41, 0x546E7A, 0x3949AB, 0xC0CA33};
    /** The colours of the room backgrounds: light, as the room's texts are dark. */
    static final int[] BACKGROUNDS = {0xFFCDD2, 0xF8BBD0, 0xFFE0B2, 0xE1BEE7, 0xBBDEFB, 0xC8E6C9, 0xB2EBF2, 0xFFCCBC,
            0xD7CCC8, 0xCFD8DC, 0xC5CAE9, 0xF0F4C3};

    public final BusinessApi api = new BusinessApi();
    private final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer http;

    private BusinessServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a server with fresh data; port 0 picks a free port (see {@link #getPort()}). */
    public static BusinessServer start(int port) throws IOException {
        return new BusinessServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The port of the "msvr://" URL in src/main/assets/settings.json (relative to the working folder). */
    public static int settingsPort() throws IOException {
        String json = new String(Files.readAllBytes(new File(SETTINGS).toPath()), StandardCharsets.UTF_8);
        try {
            return URI.create(new JSONObject(json).getString("msvr://")).getPort();
        } catch (Exception e) {
            throw new IOException("no msvr:// URL in " + SETTINGS, e);
        }
    }

    public static void main(String[] args) throws IOException {
        BusinessServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : settingsPort());
        System.out.println("business stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            if (path.equals("/upload/stream.action")) {
                upload(ex, body);
            } else if (path.startsWith("/img/")) {
                byte[] image;
                synchronized (images) {
                    image = images.get(path);
                }
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, image == null ? 404 : 200, type == null ? "application/octet-stream" : type, image);
            } else if (path.matches("/(goods|bank|bg)/\\d+\\.(png|jpg)")) {
                String[] parts = path.split("[/.]");
                send(ex, 200, "image/png", picture(parts[1].equals("bg"), Integer.parseInt(parts[2])));
            } else if (path.equals("/shop/quanindex")) {
                shop(ex);
            } else if (path.equals("/eula")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>User Agreement"
                        + "</title></head><body><h1>User Agreement</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                answer(ex, path.substring(1), body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange ex, String path, byte[] body) throws IOException {
        Headers h = ex.getRequestHeaders();
        JSONObject head = BusinessApi.o("_time", h.getFirst("_time"), "_appv", h.getFirst("_appv"),
                "_deviceId", h.getFirst("_deviceId"));
        JSONObject answer;
        try {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            String type = h.getFirst("Content-Type");
            if (type != null && type.startsWith("text/html") && !text.isEmpty()) {
                text = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
            }
            JSONObject params = new JSONObject(text.isEmpty() ? "{}" : text);
            synchronized (api) {
                BusinessApi.User me = null;
                String token = h.getFirst("_token");
                if (token != null) {
                    me = api.byToken(BusinessApi.decrypt(token, h.getFirst("_time")));
                    if (me == null || !String.valueOf(me.id).equals(h.getFirst("_userId"))) {
                        throw new BusinessApi.Fail("10", "session expired, please log in again");
                    }
                }
                answer = BusinessApi.o("code", "0", "msg", "", "data", api.call(path, params, me, head));
            }
        } catch (BusinessApi.Fail f) {
            if (f.code.equals("404")) {
                send(ex, 404, "text/plain", f.getMessage().getBytes(StandardCharsets.UTF_8));
                return;
            }
            answer = BusinessApi.o("code", f.code, "msg", f.getMessage());
        } catch (Exception e) {
            answer = BusinessApi.o("code", "1", "msg", "bad request: " + e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Raw file bytes in (header FileName), {"path": "/img/…"} out; the image is then served at that path. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String name = ex.getRequestHeaders().getFirst("FileName");
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        if (body.length == 0 || !ext.matches("\\.\\w+")) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        String path;
        synchronized (images) {
            path = "/img/" + (images.size() + 1) + ext.toLowerCase();
            images.put(path, body);
        }
        send(ex, 200, "text/html", BusinessApi.o("path", path).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The shop page the app opens in its Cordova WebView: the user's coin balance. */
    private void shop(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery(), html;
        long userId = 0;
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith("userId=")) {
                userId = Long.parseLong(kv.substring(7));
            }
        }
        try {
            html = "<html><head><meta charset=\"utf-8\"><title>Shop</title></head><body><h1>Shop</h1>"
                    + "<p id=\"coin\">" + api.coin(userId) + "</p></body></html>";
        } catch (BusinessApi.Fail f) {
            html = "<html><body><p>" + f.getMessage() + "</p></body></html>";
        }
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A goods or bank picture is a disc, a background a portrait rectangle: one solid shape in the id's colour. */
    static byte[] picture(boolean background, int id) throws IOException {
        int width = background ? 90 : 64, height = background ? 160 : 64;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        int[] colors = background ? BACKGROUNDS : COLORS;
        g.setColor(new Color(colors[(id - 1) % colors.length]));
        if (background) {
            g.fillRect(0, 0, width, height);
        } else {
            g.fillOval(0, 0, width, height);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
