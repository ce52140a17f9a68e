/*
 * Stand-in for the app-data server (a server that cannot be had here): serves the app-data JSON
 * from a file, stubs/app_data.json unless another is named, on this machine.
 * Run: java -cp target/classes com.android.server.AppDataServer [port] [file]
 */
package com.android.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppDataServer {

    public static HttpServer start(int port, final File json) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(json.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File json = new File(args.length > 1 ? args[1] : "stubs/app_data.json");
        HttpServer server = start(port, json);
        System.out.println("Serving " + json + " on http://localhost:" + server.getAddress().getPort() + "/");
    }
}
