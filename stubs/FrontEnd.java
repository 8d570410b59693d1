/*
 * Stand-in for the desktop front end, the host program that the app runs beside. The real one is
 * not rebuilt: this small HTTP server answers each request from the app with 200 and prints one
 * line for it, the request type and its data. Start it with `java stubs/FrontEnd.java 2861` and
 * point the system property bst.config.frontend at it (http://127.0.0.1:2861).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FrontEnd {

    /** Each request's line, "type data", in the order they came. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public FrontEnd(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/request", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String type = query == null ? "" : query.replaceFirst("^type=", "");
            String data = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String line = type + " " + data;
            System.out.println(line);
            received.add(line);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new FrontEnd(Integer.parseInt(args[0]));
    }
}
