/*
 * Stand-in for the maker's promotion server, for runs on this machine. It answers the paths the app
 * asks for: main_6/<app id> and exit_6/<app id> with the JSON files given, and register/<app id>
 * (the install registration) with "ok". It logs every request, the registration with its body.
 *
 * Run: java stubs/promo-server/PromoServer.java [port] [main json] [exit json]
 * (defaults: 8089, and sample.json beside this file for both lists).
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class PromoServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path mainJson = args.length > 1 ? Path.of(args[1]) : Path.of("stubs/promo-server/sample.json");
        Path exitJson = args.length > 2 ? Path.of(args[2]) : mainJson;

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
            byte[] answer;
            int status = 200;
            if (path.startsWith("/main_6/")) {
                answer = Files.readAllBytes(mainJson);
            } else if (path.startsWith("/exit_6/")) {
                answer = Files.readAllBytes(exitJson);
            } else if (path.startsWith("/register/")) {
                answer = "ok".getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("Promo server stand-in on http://127.0.0.1:" + port + "/");
    }
}
