package com.lorvarex.school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the school's web API, which is not part of this project: the app's endpoints
 * answered from the sample school in stubs/server/data, on the JDK's HTTP server at 127.0.0.1.
 * Each area of the API registers its routes from the constructor.
 */
public class SchoolServer {

    private static final File DATA_DIR = new File("stubs/server/data");
    private static final String FILES = "files/";

    private final HttpServer mHttp;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final Map<String, JSONObject> mData = new HashMap<>();
    private final File mUploadDir;
    private int mUploadCount;

    private SchoolServer(HttpServer http) throws IOException {
        mHttp = http;
        mUploadDir = Files.createTempDirectory("school-uploads").toFile();
        // One line per area.
        LoginApi.register(this);
        FeeApi.register(this);
        AttendanceApi.register(this);
        ProfileApi.register(this);
        CircularApi.register(this);
        GalleryApi.register(this);
        DocumentApi.register(this);
        MontessoriApi.register(this);
        SchoolWorkApi.register(this);
        PageApi.register(this);
    }

    /** Port 0 takes any free port. */
    public static SchoolServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        SchoolServer server = new SchoolServer(http);
        server.reset();
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    public static void main(String[] args) {
        try {
            SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
            System.out.println(server.baseUrl());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
    }

    /** Reloads every data/*.json as a fresh copy and drops the uploaded files. */
    public synchronized void reset() {
        File[] files = DATA_DIR.listFiles();
        if (files == null) {
            throw new IllegalStateException("No data folder at " + DATA_DIR.getAbsolutePath());
        }
        mData.clear();
        try {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".json")) {
                    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    mData.put(name.substring(0, name.length() - ".json".length()), new JSONObject(text));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load " + DATA_DIR + ": " + e.getMessage(), e);
        }
        for (File file : mUploadDir.listFiles()) {
            file.delete();
        }
        mUploadCount = 0;
    }

    /** The in-memory content of data/NAME.json; handlers change it in place. */
    public synchronized JSONObject data(String name) {
        JSONObject data = mData.get(name);
        if (data == null) {
            throw new IllegalStateException("No data file " + name + ".json");
        }
        return data;
    }

    /** PATH is relative to baseUrl(), e.g. "parentapi/parentlogin". */
    public void route(String path, Handler handler) {
        mRoutes.put(path, handler);
    }

    /** Stores an upload and returns the url it is served at. */
    public synchronized String saveFile(String fileName, byte[] bytes) {
        String name = (++mUploadCount) + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Files.write(new File(mUploadDir, name).toPath(), bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return baseUrl() + FILES + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "text/plain; charset=UTF-8";
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Request request = new Request(exchange);
            Handler handler = mRoutes.get(path);
            File file = path.startsWith(FILES) ? file(path.substring(FILES.length())) : null;
            if (file != null) {
                body = Files.readAllBytes(file.toPath());
                type = URLConnection.guessContentTypeFromName(file.getName());
                if (type == null) {
                    type = "application/octet-stream";
                }
            } else if (handler == null) {
                code = 404;
                body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Object reply;
                synchronized (this) {
                    reply = handler.handle(request);
                }
                if (reply instanceof JSONObject || reply instanceof JSONArray) {
                    type = "application/json; charset=UTF-8";
                } else {
                    type = "text/html; charset=UTF-8";
                }
                body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e.getMessage() != null ? e.getMessage() : e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** An upload, else a file the sample data names in data/files; null if neither has it. */
    private synchronized File file(String name) {
        if (name.contains("/")) {
            return null;
        }
        File upload = new File(mUploadDir, name);
        if (upload.isFile()) {
            return upload;
        }
        File sample = new File(new File(DATA_DIR, "files"), name);
        return sample.isFile() ? sample : null;
    }
}
