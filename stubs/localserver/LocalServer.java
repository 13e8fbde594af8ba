/*
 * Subclasses register handlers by path with handle() before calling start(); port 0 lets the
 * system choose a free port, which url() reports. param() gives a query parameter's first decoded
 * value, or an empty string when it is absent.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The part the stand-in servers (theme catalogue, lyric search, image search) share: an HTTP
 * server on 127.0.0.1 answering from one folder, at url().
 */
public abstract class LocalServer {

    protected final File folder;
    private final HttpServer server;

    protected LocalServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    }

    protected void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    protected void start() {
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    protected static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /**
     * Sends the body with its content type; an empty body is sent without one.
     */
    protected static void send(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
