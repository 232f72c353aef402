// Stand-in for the CRM server: a small HTTP server on 127.0.0.1 that the app reaches through the JVM's proxy setting.
package crmstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers each interface name (the last path segment after normalising "..") with the envelope
 * {"result":true,"msg":"","data":…}, from a JSON file per name in a data folder or from {@link #answer};
 * answers result:false for a name it has no data for, and keeps every request it received.
 */
public class CrmServer {
    /** One request the app sent: its interface name, form fields and uploaded files (field name → file name). */
    public static class Request {
        public String name;
        public String path;
        public Map<String, String> params = new LinkedHashMap<>();
        public Map<String, String> files = new LinkedHashMap<>();

        @Override
        public String toString() {
            return name + " " + params + (files.isEmpty() ? "" : " files=" + files);
        }
    }

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Request> requests = new ArrayList<>();

    /** Starts on a free loopback port and points the JVM's http and https proxy at it; dataDir may be null. */
    public CrmServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getAddress().getPort()));
        }
    }

    /** Stops; the proxy setting stays on this machine, so no request of the app leaves it. */
    public void stop() {
        server.stop(0);
    }

    /** Sets the answer for an interface name; data is a JSON text (object, array, string or number). */
    public void answer(String name, boolean result, String msg, String data) {
        answers.put(name, "{\"result\":" + result + ",\"msg\":" + JSONObject.quote(msg) + ",\"data\":" + data + "}");
    }

    public void answer(String name, String data) {
        answer(name, true, "", data);
    }

    /** Answers a name with this HTTP status instead of 200 (e.g. 401 for an expired login). */
    public void status(String name, int code) {
        statuses.put(name, code);
    }

    /** Serves a file's bytes (a picture) for a name, as the CRM's file download does. */
    public void answerFile(String name, byte[] content) {
        files.put(name, content);
    }

    /** The requests received for a name, oldest first. */
    public synchronized List<Request> received(String name) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.name.equals(name)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The newest request received for a name, or null. */
    public Request last(String name) {
        List<Request> list = received(name);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private void handle(HttpExchange ex) throws IOException {
        Request req = new Request();
        URI uri = ex.getRequestURI().normalize();
        if (uri.getPath() == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        req.path = uri.getPath();
        req.name = req.path.substring(req.path.lastIndexOf('/') + 1);
        byte[] body = readAll(ex.getRequestBody());
        if (uri.getRawQuery() != null) {
            parseForm(uri.getRawQuery(), req.params);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        synchronized (this) {
            requests.add(req);
        }
        Integer status = statuses.get(req.name);
        String text = answers.get(req.name);
        if (text == null && dataDir != null && new File(dataDir, req.name + ".json").isFile()) {
            String data = new String(Files.readAllBytes(new File(dataDir, req.name + ".json").toPath()), StandardCharsets.UTF_8);
            text = "{\"result\":true,\"msg\":\"\",\"data\":" + data.trim() + "}";
        }
        if (text == null) {
            text = "{\"result\":false,\"msg\":" + JSONObject.quote("no data for " + req.name) + ",\"data\":null}";
        }
        byte[] out = files.containsKey(req.name) ? files.get(req.name) : text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status == null ? 200 : status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Reads each part's name, and its file name or its text value. */
    private static void parseMultipart(byte[] body, String boundary, Request req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String name = attribute(headers, "name");
            String file = attribute(headers, "filename");
            if (name == null) {
                continue;
            }
            if (file != null) {
                req.files.put(name, file);
            } else {
                String value = part.substring(head + 4);
                value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                req.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
