package themeserver;

import localserver.LocalServer;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the theme server, which can't be reached from here: a small HTTP server on
 * 127.0.0.1 giving the files of one folder (theme_config_version.json, theme_config.xml and the
 * pictures it names) by file name, whatever path precedes it. Point the app's setting
 * "config_server" (RequestManager.KEY_CONFIG_SERVER) at url(); without it the app keeps the
 * catalogue bundled under assets/skin. The folder skins/ next to this file holds a sample catalogue
 * (one picture to download). Run alone: java themeserver.ThemeServer FOLDER [PORT].
 */
public class ThemeServer extends LocalServer {

    public ThemeServer(File folder, int port) throws IOException {
        super(folder, port);
        handle("/", this::serve);
        start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        send(exchange, file.isFile() ? 200 : 404, body, null);
    }

    public static void main(String[] args) throws IOException {
        ThemeServer server = new ThemeServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.url());
    }
}
