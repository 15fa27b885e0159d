package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the theme list server named in app.media.ThemeListLoader
 * (https://www.skins.example/apps/skin/theme_list.json) and for the preview images that the list's
 * "pic" entries name. It serves the files of one folder (by default stubs/theme-server) under
 * /apps/skin/ on this machine: theme_list.json, and for each pic "name" the images name_m.jpg,
 * name_h.jpg, name_x.jpg and name.jpg that the loader picks by screen density. In a .json file
 * each "{host}" is replaced by the host and port the request was sent to, so the pic URLs point
 * back at this server. A file that is not there gets 404.
 *
 * Run: java stubs/theme-server/themeserver/ThemeListServer.java [port] [folder]
 * and start the app with -Dtheme.list.url=http://127.0.0.1:PORT/apps/skin/theme_list.json
 */
public class ThemeListServer {
    public static final String PATH = "/apps/skin/";

    private final HttpServer server;
    private final File folder;

    /**
     * Port 0 takes a free port; getPort then gives it.
     */
    public ThemeListServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The value for the theme.list.url system property.
     */
    public String getListUrl() {
        return "http://127.0.0.1:" + getPort() + PATH + "theme_list.json";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        File file = new File(folder, name);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }

        byte[] body = Files.readAllBytes(file.toPath());
        String type = "application/octet-stream";
        if (name.endsWith(".json")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + getPort();
            }
            body = new String(body, StandardCharsets.UTF_8).replace("{host}", host).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (name.endsWith(".jpg")) {
            type = "image/jpeg";
        }

        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        File folder = new File(args.length > 1 ? args[1] : "stubs/theme-server");
        ThemeListServer server = new ThemeListServer(folder, port);
        server.start();
        System.out.println("Theme list: " + server.getListUrl());
    }
}
