package imagesearch;

import localserver.LocalServer;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Stands in for the web image search the album cover finder asks, which can't be reached from
 * here: a small HTTP server on 127.0.0.1 answering from a folder of pictures (.jpg, .png, .gif).
 * GET /search?q=words gives a JSON array of the picture addresses whose file name holds every word
 * (any case); GET /image/NAME gives that picture. Point the app's setting "image_server" at url().
 * Run alone: java imagesearch.ImageSearchServer FOLDER [PORT].
 */
public class ImageSearchServer extends LocalServer {

    public ImageSearchServer(File folder, int port) throws IOException {
        super(folder, port);
        handle("/search", this::search);
        handle("/image/", this::image);
        start();
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif");
    }

    private void search(HttpExchange exchange) throws IOException {
        String[] words = param(exchange, "q").toLowerCase(Locale.ROOT).trim().split("\\s+");
        StringBuilder json = new StringBuilder("[");
        File[] files = folder.listFiles((dir, name) -> isPicture(name));
        if (files != null) {
            for (File file : files) {
                boolean match = true;
                for (String word : words) {
                    match &= file.getName().toLowerCase(Locale.ROOT).contains(word);
                }
                if (match) {
                    json.append(json.length() > 1 ? "," : "").append('"').append(url()).append("image/")
                            .append(URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20")).append('"');
                }
            }
        }
        byte[] bytes = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, bytes, "application/json; charset=utf-8");
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/image/".length()), StandardCharsets.UTF_8);
        File file = new File(folder, name);
        if (!isPicture(name) || !file.isFile() || !file.getParentFile().equals(folder)) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            String lower = name.toLowerCase(Locale.ROOT);
            String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
            send(exchange, 200, Files.readAllBytes(file.toPath()), type);
        }
    }

    public static void main(String[] args) throws IOException {
        ImageSearchServer server = new ImageSearchServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.url());
    }
}
