// Stand-in for the SDK's outside licence server: a loopback HTTP server that reads the
// encrypted licence request, keeps its parameters for tests, and always refuses.
package com.galravan.licenceserver;

import com.galravan.mmenc.jni.MMEncrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {
    private static final String LICENCE_PATH = "/app/licence/get";

    public volatile JSONObject lastRequest;

    private final HttpServer server;

    private LicenceServer(HttpServer server) {
        this.server = server;
    }

    public static LicenceServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        LicenceServer licenceServer = new LicenceServer(httpServer);
        httpServer.createContext("/", licenceServer::handle);
        httpServer.start();
        return licenceServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = readBody(exchange.getRequestBody());
            String reply;
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())
                    && LICENCE_PATH.equals(exchange.getRequestURI().getPath())) {
                reply = answerLicence(body);
            } else {
                reply = error(40401, "not found");
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private String answerLicence(String body) {
        String appId;
        try {
            JSONObject request = new JSONObject(body);
            appId = request.getString("appId");
            String mzip = request.getString("mzip");
            String params = MMEncrypt.getInstance().decrypt(appId, mzip);
            if (params == null || params.isEmpty()) {
                return error(40001, "bad request");
            }
            lastRequest = new JSONObject(params);
        } catch (JSONException | RuntimeException e) {
            return error(40001, "bad request");
        }
        return error(40301, "licence refused for appId " + appId);
    }

    private static String error(int code, String message) {
        try {
            JSONObject reply = new JSONObject();
            reply.put("ec", code);
            reply.put("errmsg", message);
            return reply.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }
}
