// Stand-in for the cloud update server that SystemDatabaseUpdateHelp asks for a newer system
// database (POST safecenter/api/security/checkUpdate) and downloads it from. It runs on loopback
// and answers from the database file and version it was given: ret 200 with the file's URL, its
// MD5 and the version when the request's version is older, ret 201 otherwise. It keeps every
// check request it received; a body handed to answerNext is sent, as given, to the next check.
package com.motorola.mya.performance.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class UpdateServer {
    private static final String CHECK_PATH = "/safecenter/api/security/checkUpdate";
    private static final String FILE_PATH = "/download/battery_sys.db";

    private final HttpServer mServer;
    private final byte[] mDatabase;
    private final int mVersion;
    private final List<JSONObject> mRequests = new ArrayList<>();
    private String mNextAnswer;

    public UpdateServer(File database, int version) throws IOException {
        mDatabase = Files.readAllBytes(database.toPath());
        mVersion = version;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(CHECK_PATH, this::check);
        mServer.createContext(FILE_PATH, exchange -> send(exchange, "application/octet-stream", mDatabase));
        mServer.start();
    }

    /** The base URL the app's host setting takes, e.g. http://127.0.0.1:40123/. */
    public String host() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public synchronized List<JSONObject> requests() {
        return new ArrayList<>(mRequests);
    }

    public synchronized void answerNext(String body) {
        mNextAnswer = body;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            synchronized (this) {
                mRequests.add(request);
                answer = mNextAnswer;
                mNextAnswer = null;
            }
            if (answer == null) {
                JSONObject reply = new JSONObject();
                if (Integer.parseInt(request.getString("version")) < mVersion) {
                    reply.put("ret", 200).put("url", host() + FILE_PATH.substring(1))
                            .put("md5", md5(mDatabase)).put("version", mVersion);
                } else {
                    reply.put("ret", 201);
                }
                answer = reply.toString();
            }
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
        send(exchange, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
