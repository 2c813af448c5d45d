/*
 * Stand-in for the quiz statistics server that QuizStatistics posts to: a small HTTP server on
 * the loopback address that takes the form-encoded POST on any path, prints its fields and
 * answers "OK". Run it with a port (default 8765) and point the app at it with the system
 * property heromania.statistics.url=http://127.0.0.1:<port>/cms/api/addQuizStatistics.php
 */
package ru.dorrenia.heromania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class StatisticsServer {

    private static final int DEFAULT_PORT = 8765;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 405;
                if ("POST".equals(exchange.getRequestMethod())) {
                    status = 200;
                    printFields(exchange);
                }
                byte[] reply = (status == 200 ? "OK" : "POST only").getBytes("UTF-8");
                exchange.sendResponseHeaders(status, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        System.out.println("Statistics stand-in listens on http://127.0.0.1:" + port + "/");
    }

    private static void printFields(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        StringBuilder s = new StringBuilder("POST " + exchange.getRequestURI() + "\n");
        for (String pair : body.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            s.append("  ").append(URLDecoder.decode(name, "UTF-8"))
                    .append(" = ").append(URLDecoder.decode(value, "UTF-8")).append('\n');
        }
        System.out.print(s);
        System.out.flush();
    }
}
