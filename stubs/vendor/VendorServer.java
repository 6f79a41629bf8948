/*
 * Stand-in for the app vendor's API server (not the real service): a small JDK HttpServer that
 * answers the app's four calls from its own data and the request. The app's URLs stay as they are;
 * the JVM reaches this server as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=18080), so requests arrive with absolute URIs and are routed by path. For https
 * URLs the JVM's HTTPS proxy (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=18443) is a tunnel that
 * ends TLS with the key of -Djavax.net.ssl.keyStore (target/vendor.p12, made by the build for the
 * vendor's host names, also the JVM's trust store) and hands the requests on to the HTTP port.
 * Standalone: see the README.
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class VendorServer {

    /** Product id -> product name and the channels it is published on. */
    private static final Map<Integer, String> PRODUCTS = Map.of(135, "AppCloner");
    private static final Map<Integer, Set<Integer>> CHANNELS = Map.of(135, Set.of(10000));

    /** Latest release per package: latest version code, forced minimum, version name, notes. */
    private record Release(int latest, int forcedMin, String name, String notes) { }

    private static final Map<String, Release> RELEASES = Map.of("com.ixdarex.android",
            new Release(2, 1, "1.1", "Faster clone start|Fixed shortcut names"));

    /** A stored log upload. */
    public record Upload(String id, Path file, byte[] bytes) { }

    private static VendorServer instance;
    /** The HTTPS tunnel: started with the first server and kept, whatever listens on the HTTP port. */
    private static ServerSocket tunnel;

    private final HttpServer server;
    private final Path uploadDir;
    private volatile Upload lastUpload;

    private VendorServer(int port) throws IOException {
        uploadDir = Files.createTempDirectory("vendor-uploads");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/AgreementByChannel/ProductAgreement", this::agreement);
        server.createContext("/api/Orders/GetMessageInfo2", this::messageInfo);
        server.createContext("/api/UserFeedBack/UploadLogFile", this::upload);
        server.createContext("/download/", this::download);
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1 at System property http.proxyPort (default 18080), once, and the
     * HTTPS tunnel at https.proxyPort (default 18443).
     */
    public static synchronized VendorServer start() {
        if (instance == null) {
            try {
                int httpPort = Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
                instance = new VendorServer(httpPort);
                if (tunnel == null) {
                    tunnel = new ServerSocket(Integer.parseInt(System.getProperty("https.proxyPort", "18443")), 50,
                            InetAddress.getLoopbackAddress());
                    daemon(() -> {
                        while (true) {
                            try {
                                Socket client = tunnel.accept();
                                daemon(() -> connect(client, httpPort));
                            } catch (IOException e) {
                                return;
                            }
                        }
                    });
                }
            } catch (IOException e) {
                throw new IllegalStateException("vendor server did not start", e);
            }
        }
        return instance;
    }

    public void stop() {
        synchronized (VendorServer.class) {
            server.stop(0);
            if (instance == this) {
                instance = null;
            }
        }
    }

    private static void daemon(Runnable run) {
        Thread t = new Thread(run, "vendor-tunnel");
        t.setDaemon(true);
        t.start();
    }

    /** "CONNECT host:443": answers 200, ends the app's TLS and copies both ways to the HTTP port. */
    private static void connect(Socket client, int httpPort) {
        try (client) {
            InputStream in = client.getInputStream();
            // the request head ends with an empty line
            for (int last = 0, c; (c = in.read()) >= 0 && !(c == '\n' && last == '\n'); ) {
                if (c != '\r') {
                    last = c;
                }
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            SSLSocket tls = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(client, null, client.getPort(), true);
            tls.setUseClientMode(false);
            try (tls; Socket plain = new Socket(InetAddress.getLoopbackAddress(), httpPort)) {
                daemon(() -> {
                    try {
                        tls.getInputStream().transferTo(plain.getOutputStream());
                        plain.shutdownOutput();
                    } catch (IOException e) {
                        // the app closed the connection
                    }
                });
                plain.getInputStream().transferTo(tls.getOutputStream());
            }
        } catch (IOException | GeneralSecurityException e) {
            // the app closed the connection, or nothing listens on the HTTP port
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last log file stored by UploadLogFile, or null. */
    public Upload lastUpload() {
        return lastUpload;
    }

    private void agreement(HttpExchange ex) throws IOException {
        String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int product = jsonInt(req, "ProductId");
        int channel = jsonInt(req, "ChannelId");
        String name = PRODUCTS.get(product);
        if (name == null || !CHANNELS.get(product).contains(channel)) {
            reply(ex, 404, "{}");
            return;
        }
        String base = "http://static.app-service.example/protocal/" + name + "/" + channel + "/";
        reply(ex, 200, json("agreement", base + "agreement.html", "protocolurl", base + "privacy.html"));
    }

    private void messageInfo(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int appver;
        try {
            appver = Integer.parseInt(q.getOrDefault("appver", ""));
        } catch (NumberFormatException e) {
            reply(ex, 400, "{}");
            return;
        }
        String pkg = q.getOrDefault("packagename", "");
        Release r = RELEASES.get(pkg);
        if (r == null || r.latest <= appver) {
            reply(ex, 200, json("isopen", 0, "state", 0));
            return;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        reply(ex, 200, json("isopen", 1, "state", appver < r.forcedMin ? 5 : 1,
                "title", "New version " + r.name, "messageinfo", r.notes,
                "url", (host != null ? "https://" + host : "http://127.0.0.1:" + port()) + "/download/" + apkName(pkg, r)));
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            reply(ex, 400, json("Status", 0));
            return;
        }
        Map<String, byte[]> parts = multipart(ex.getRequestBody().readAllBytes(), type.substring(b + 9).replace("\"", ""));
        byte[] log = parts.get("log");
        int status = 0;
        if (log != null) {
            String id = parts.containsKey("id") ? new String(parts.get("id"), StandardCharsets.UTF_8) : "";
            Path file = Files.write(Files.createTempFile(uploadDir, "log-", ".bin"), log);
            lastUpload = new Upload(id, file, log);
            status = readableZip(log) ? 1 : 0;
        }
        reply(ex, 200, json("Status", status));
    }

    private void download(HttpExchange ex) throws IOException {
        String file = ex.getRequestURI().getPath().substring("/download/".length());
        for (Map.Entry<String, Release> e : RELEASES.entrySet()) {
            if (apkName(e.getKey(), e.getValue()).equals(file)) {
                byte[] apk = apkBytes(e.getKey(), e.getValue());
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, apk.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(apk);
                }
                return;
            }
        }
        reply(ex, 404, "");
    }

    private static String apkName(String pkg, Release r) {
        return pkg + "-" + r.latest + ".apk";
    }

    /** The update file: a zip naming the package and version it carries. */
    private static byte[] apkBytes(String pkg, Release r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("release.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write((pkg + " " + r.latest + " " + r.name + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static boolean readableZip(byte[] data) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            int entries = 0;
            while (zip.getNextEntry() != null) {
                zip.readAllBytes();
                entries++;
            }
            return entries > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /** Splits a multipart/form-data body into part name -> content. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delim, headStart);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            int n = head.indexOf(" name=\"");
            if (n >= 0) {
                String name = head.substring(n + 7, head.indexOf('"', n + 7));
                parts.put(name, java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The int value of a top-level key in a flat JSON object, or -1. */
    private static int jsonInt(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(-?\\d+)").matcher(json);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** A flat JSON object from key, value pairs (numbers or strings). */
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":");
            sb.append(v instanceof Number ? v : "\"" + v.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return sb.append('}').toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) {
        System.out.println("vendor server on 127.0.0.1:" + start().port() + ", HTTPS tunnel on 127.0.0.1:" + tunnel.getLocalPort());
    }
}
