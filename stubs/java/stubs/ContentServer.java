/*
 * Stand-in for the book's content server, which can't be had: serves the page lists and the answer
 * images from a folder (default stubs/content) over HTTP on this machine, with a Content-Length,
 * and answers 404 for anything else.
 * Run: java -cp target/classes stubs.ContentServer [port [folder]]  (port 18080 by default, as in
 * settings.txt)
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public final class ContentServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/content");
        start(port, folder);
        System.out.println("content server on http://localhost:" + port + "/ serving " + folder);
    }
}
