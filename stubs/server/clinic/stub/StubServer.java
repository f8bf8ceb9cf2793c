/*
 * Part of the server replacement for the app's backend (https://www.clinic.example/app/<code> and the
 * image hosts' /imageUpload/thumb|large paths), which can't be had here. This is its HTTP core: it
 * listens on 127.0.0.1 (free port), takes the proxy-form requests the app sends through the JVM's
 * http.proxyHost/http.proxyPort, and serves https too: a CONNECT front (https.proxyHost/https.proxyPort)
 * tunnels to an HttpsServer with the same routes and a self-signed cert for www.clinic.example that
 * keytool makes at start (clients trust exactly it through tls()). It reads form and multipart POST
 * bodies, routes /app/<code> to the handler registered for that code and answers the JSON envelope
 * {"success":true|false,"errorMsg":"…","data":…}. Uploaded files are kept in the Store and served back
 * under /imageUpload/thumb and /imageUpload/large; every other image path answers 404.
 */
package clinic.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {

    /**
     * Answers one request code: returns the envelope's data (a Gson JsonElement, any object Gson
     * serialises, or null), which is written out before the store's lock is let go.
     */
    @FunctionalInterface
    public interface Handler {
        Object handle(Request req);
    }

    /** Thrown by a handler to refuse a request: the envelope carries success=false and this message. */
    public static final class Refusal extends RuntimeException {
        public Refusal(String message) {
            super(message);
        }
    }

    /** One request as the handlers see it: its text parameters and the stored paths of its uploads. */
    public static final class Request {
        private final Map<String, String> params;
        private final Map<String, String> files;
        private String message = "";

        Request(Map<String, String> params, Map<String, String> files) {
            this.params = params;
            this.files = files;
        }

        /** The parameter's value; "" when it was not sent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The parameter's value; refuses the request ("缺少参数：name") when it is missing or empty. */
        public String required(String name) {
            String v = param(name);
            if (v.isEmpty()) {
                throw new Refusal("缺少参数：" + name);
            }
            return v;
        }

        /** The stored path ("/u/<n>.jpg") of the file uploaded in this field; "" when none. */
        public String file(String field) {
            String v = files.get(field);
            return v == null ? "" : v;
        }

        /** Field name -> stored path of every upload, in the order they were sent. */
        public Map<String, String> files() {
            return Collections.unmodifiableMap(files);
        }

        /** Sets the envelope's errorMsg on success (the app shows it for sendCaptcha). */
        public void message(String text) {
            message = text == null ? "" : text;
        }

        /** This page (gotopage, 1-based; pagesize, default 10) of the list; [] when out of range. */
        public <T> List<T> page(List<T> all) {
            int page = Math.max(1, parseInt(param("gotopage"), 1));
            int size = Math.max(1, parseInt(param("pagesize"), 10));
            long from = (long) (page - 1) * size;
            if (from >= all.size()) {
                return Collections.emptyList();
            }
            return all.subList((int) from, (int) Math.min(all.size(), from + size));
        }

        private static int parseInt(String s, int dflt) {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");

    private final HttpServer http;
    private final Store store;
    private final SSLContext tls;
    private final ServerSocket front;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private StubServer(HttpServer http, Store store, SSLContext tls, ServerSocket front) {
        this.http = http;
        this.store = store;
        this.tls = tls;
        this.front = front;
    }

    /** Loads the data file, binds 127.0.0.1 on free ports, registers every handler group and starts serving. */
    public static StubServer start() {
        HttpServer http;
        HttpsServer https;
        StubServer s;
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(local, 0), 0);
            https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
            s = new StubServer(http, new Store(), selfSigned(), new ServerSocket(0, 0, local));
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        https.setHttpsConfigurator(new HttpsConfigurator(s.tls));
        HomeApi.register(s);
        AccountApi.register(s);
        DoctorHospitalApi.register(s);
        CatalogueApi.register(s);
        CaseOrderApi.register(s);
        MineApi.register(s);
        ConsultApi.register(s);
        http.createContext("/", s::serve);
        https.createContext("/", s::serve);
        http.start();
        https.start();
        int target = https.getAddress().getPort();
        daemon(() -> {
            while (true) {
                Socket c = s.front.accept();
                daemon(() -> {
                    try (c; Socket t = new Socket(InetAddress.getByName("127.0.0.1"), target)) {
                        InputStream in = c.getInputStream();
                        for (int head = 0, b; head != 0x0d0a0d0a; head = head << 8 | b) {
                            if ((b = in.read()) < 0) {
                                return;
                            }
                        }
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        daemon(() -> {
                            in.transferTo(t.getOutputStream());
                            t.shutdownOutput();
                        });
                        t.getInputStream().transferTo(c.getOutputStream());
                    }
                });
            }
        });
        return s;
    }

    /** An SSLContext (JDK providers) holding and trusting only a self-signed cert for www.clinic.example that keytool makes. */
    private static SSLContext selfSigned() throws IOException, GeneralSecurityException, InterruptedException {
        Path ks = Files.createTempDirectory("stub-tls").resolve("ks.p12");
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "EC", "-alias", "stub", "-dname", "CN=www.clinic.example",
                "-ext", "SAN=dns:www.clinic.example", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", ks.toString(), "-storepass", "changeit")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance(ks.toFile(), "changeit".toCharArray());
        Files.delete(ks);
        Files.delete(ks.getParent());
        KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        km.init(store, "changeit".toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tm.init(store);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        return tls;
    }

    private interface Io {
        void run() throws IOException;
    }

    private static void daemon(Io body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (IOException e) {
                // the connection ended
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Registers the handler of a request code (the last segment of /app/<code>). */
    public void on(String code, Handler handler) {
        handlers.put(code, handler);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The CONNECT front's port, for https.proxyPort. */
    public int tunnelPort() {
        return front.getLocalPort();
    }

    /** The TLS context that trusts exactly this server's cert (the server side uses it too). */
    public SSLContext tls() {
        return tls;
    }

    public Store store() {
        return store;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) {
                path = "";
            }
            if (path.startsWith("/app/")) {
                answerCall(ex, path.substring("/app/".length()));
            } else if (path.startsWith("/imageUpload/thumb/") || path.startsWith("/imageUpload/large/")) {
                answerImage(ex, path.substring(path.indexOf('/', "/imageUpload/".length())));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void answerImage(HttpExchange ex, String storedPath) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.uploads.get(storedPath);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "image/jpeg", bytes);
        }
    }

    private void answerCall(HttpExchange ex, String code) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        byte[] answer;
        synchronized (store) {
            boolean success = false;
            String message;
            JsonElement data = JsonNull.INSTANCE;
            try {
                Map<String, String> params = new LinkedHashMap<>();
                Map<String, String> files = new LinkedHashMap<>();
                parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(type, body, params, files);
                } else {
                    parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
                }
                Handler handler = handlers.get(code);
                if (handler == null) {
                    throw new Refusal("未知的请求：" + code);
                }
                Request req = new Request(params, files);
                data = gson.toJsonTree(handler.handle(req));
                success = true;
                message = req.message;
            } catch (Refusal r) {
                message = r.getMessage();
            } catch (RuntimeException e) {
                e.printStackTrace();
                message = "服务器内部错误：" + e;
            }
            JsonObject env = new JsonObject();
            env.addProperty("success", success);
            env.addProperty("errorMsg", message);
            env.add("data", data);
            answer = gson.toJson(env).getBytes(StandardCharsets.UTF_8);
        }
        send(ex, 200, "application/json; charset=utf-8", answer);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Reads multipart/form-data: text parts go to params, parts with a filename are stored as uploads. */
    private void parseMultipart(String contentType, byte[] body, Map<String, String> params, Map<String, String> files) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) {
            throw new Refusal("请求格式错误：缺少 boundary");
        }
        String boundary = bm.group(1) != null ? bm.group(1) : bm.group(2);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start < body.length && body[start] == '\r') {
                start++;
            }
            if (start < body.length && body[start] == '\n') {
                start++;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end > start && body[end - 1] == '\n') {
                end--;
            }
            if (end > start && body[end - 1] == '\r') {
                end--;
            }
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sepLen = 4;
            if (sep < 0 || sep > end) {
                sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sepLen = 2;
            }
            if (sep >= 0 && sep <= end) {
                String headers = new String(body, start, sep - start, StandardCharsets.UTF_8);
                int from = Math.min(sep + sepLen, end);
                byte[] content = new byte[end - from];
                System.arraycopy(body, from, content, 0, content.length);
                readPart(headers, content, params, files);
            }
            pos = next;
        }
    }

    private void readPart(String headers, byte[] content, Map<String, String> params, Map<String, String> files) {
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0 || !line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                continue;
            }
            String value = line.substring(colon + 1);
            Matcher n = NAME.matcher(value);
            if (!n.find()) {
                return;
            }
            String name = n.group(1);
            if (FILENAME.matcher(value).find()) {
                if (content.length > 0) {
                    files.put(name, store.storeUpload(content));
                }
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            return;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
