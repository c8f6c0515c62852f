/*
 * Stand-in for the app's HTTP hosts (test code). The hosts the code names are placeholders;
 * stubs/server/hosts points them at 127.0.0.1, where this server listens on port 80 once a
 * test or the start launcher calls start(). It answers what the jobs need:
 *  - ns.cgi: station-name suggestions, the names of the engine stand-in's data that begin with
 *    the typed text, comma-separated;
 *  - log_reception.php: takes the usage log and answers 200.
 * Everything else (the campaign page free.html) is refused with 404 and an empty body. The https
 * URLs (unko_umu.php, the time, trial, subscription and purchase endpoints among them) never
 * reach it: nothing listens on port 443, so their connection is refused.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jse.JseEngine;

public class StubServer {

    private static HttpServer server;

    // 受け取った利用ログ（POSTの本文）
    private static final List<String> logs = new ArrayList<String>();

    /**
     * 127.0.0.1:80 で待ち受けを始める。既に動いていれば何もしない。
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        final HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(
                    InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1")), 80), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readBody(exchange);
                send(exchange, 404, "");
            }
        });
        httpServer.createContext("/hyperdia/digital2_sp/cgi/ns.cgi", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String prefix = query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
                send(exchange, 200, String.join(",", JseEngine.stationNames(prefix)));
            }
        });
        httpServer.createContext("/log/log_reception.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = readBody(exchange);
                synchronized (logs) {
                    logs.add(body);
                }
                send(exchange, 200, "");
            }
        });
        // デーモンスレッドから起動して、stop()が無くてもJVMが終われるようにする
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                httpServer.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = httpServer;
    }

    /**
     * 待ち受けを止める。動いていなければ何もしない。
     */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        server = null;
    }

    /**
     * log_reception.php が受け取ったログ（届いた順）
     */
    public static List<String> receivedLogs() {
        synchronized (logs) {
            return new ArrayList<String>(logs);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
