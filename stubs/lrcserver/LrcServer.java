package lrcserver;

import localserver.LocalServer;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Stands in for the online lyric server, which can't be reached from here: a small HTTP server on
 * 127.0.0.1 answering from a folder of .lrc files named "Artist - Title.lrc" (or "Title.lrc").
 * GET /search?q=words gives a JSON array of {"id","title","artist"} for the files whose name holds
 * every word (any case); GET /lyric?id=name gives that file's text. Point the app's setting
 * "lyric_server_url" at url(). Run alone: java lrcserver.LrcServer FOLDER [PORT].
 */
public class LrcServer extends LocalServer {

    public LrcServer(File folder, int port) throws IOException {
        super(folder, port);
        handle("/search", this::search);
        handle("/lyric", this::lyric);
        start();
    }

    private void search(HttpExchange exchange) throws IOException {
        String[] words = param(exchange, "q").toLowerCase(Locale.ROOT).trim().split("\\s+");
        StringBuilder json = new StringBuilder("[");
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".lrc"));
        if (files != null) {
            for (File file : files) {
                String name = file.getName().substring(0, file.getName().length() - 4);
                boolean match = true;
                for (String word : words) {
                    match &= name.toLowerCase(Locale.ROOT).contains(word);
                }
                if (!match) {
                    continue;
                }
                int dash = name.indexOf(" - ");
                String artist = dash < 0 ? "" : name.substring(0, dash);
                String title = dash < 0 ? name : name.substring(dash + 3);
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"id\":").append(quote(name))
                        .append(",\"title\":").append(quote(title))
                        .append(",\"artist\":").append(quote(artist)).append('}');
            }
        }
        send(exchange, 200, json.append(']').toString(), "application/json");
    }

    private void lyric(HttpExchange exchange) throws IOException {
        File file = new File(folder, param(exchange, "id") + ".lrc");
        if (!file.isFile() || !file.getParentFile().equals(folder)) {
            send(exchange, 404, "", "text/plain");
        } else {
            send(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String body, String type) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
    }

    public static void main(String[] args) throws IOException {
        LrcServer server = new LrcServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.url());
    }
}
