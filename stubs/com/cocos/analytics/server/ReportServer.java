package com.cocos.analytics.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the analytics report server, on 127.0.0.1. It checks what ReportResponse.postLog
 * sends (the first 32 hex of SHA-1(base64 body + app secret), then the base64 body, a JSON object
 * with the app id) and answers {"status": N}: 0 accepted, 101 missing appID, 102 app not exist,
 * 103 app sign error, 104 json format invalid. It keeps each body it accepted.
 */
public class ReportServer {
    private final String mAppID;
    private final String mAppSecret;
    private final List<JSONObject> mAccepted = new ArrayList<>();
    private HttpServer mServer;

    public ReportServer(String appID, String appSecret) {
        mAppID = appID;
        mAppSecret = appSecret;
    }

    /** Starts on a free port and returns the server's address. */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
            byte[] answer = ("{\"status\": " + check(request) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized List<JSONObject> getAccepted() {
        return new ArrayList<>(mAccepted);
    }

    private synchronized int check(String request) {
        if (request.length() < 32) {
            return 104;
        }
        String sign = request.substring(0, 32);
        String encData = request.substring(32);
        JSONObject body;
        try {
            body = new JSONObject(new String(Base64.getMimeDecoder().decode(encData), StandardCharsets.UTF_8));
        } catch (JSONException | IllegalArgumentException e) {
            return 104;
        }
        String appID = body.optString("appID");
        if (appID.isEmpty()) {
            return 101;
        }
        if (!appID.equals(mAppID)) {
            return 102;
        }
        if (!sign.equals(sha1Hex(encData + mAppSecret).substring(0, 32))) {
            return 103;
        }
        mAccepted.add(body);
        return 0;
    }

    private static String sha1Hex(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
