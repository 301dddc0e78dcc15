package com.valreren.android.library;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A server on 127.0.0.1 and a free port for the data-layer tests: answers every path from
 * src/test/resources/feeds/NAME (the last path segment), "/status/NNN" with that status, and
 * records each request.
 */
public final class LoopbackServer implements HttpHandler {

    /** One request as the server saw it. */
    public static final class Seen {
        public final String method;
        public final String uri;
        public final String contentType;
        public final String clientId;
        public final String body;

        Seen(HttpExchange exchange, String body) {
            this.method = exchange.getRequestMethod();
            this.uri = exchange.getRequestURI().toString();
            this.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            this.clientId = exchange.getRequestHeaders().getFirst("CLIENTID");
            this.body = body;
        }
    }

    private final HttpServer server;
    public final List<Seen> requests = Collections.synchronizedList(new ArrayList<Seen>());

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** http://127.0.0.1:PORT + path */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests.add(new Seen(exchange, new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        byte[] body = new byte[0];
        InputStream file = getClass().getResourceAsStream("/feeds/" + name);
        if (path.startsWith("/status/")) {
            status = Integer.parseInt(name);
        } else if (file != null) {
            body = read(file);
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
