/*
 * Stand-in for the ad server (mediation config, DSP ads, reports, ad files) and the update
 * server: a small HTTP server on loopback that serves what a data folder holds.
 *
 * A request for /a/b is answered from the data folder by the first file that exists of:
 *   a/b/<adType>-<first imp blockId>.json, a/b/<adType>.json  (POST bodies naming adType)
 *   a/b.json, a/b
 * Files are served with Range support (206 and Content-Range). A request that no file answers
 * is a report when it is a POST or carries a query: it is logged and answered {"ret":0}; any
 * other is 404. Every answer carries a Date header. In .json files the text {host} is replaced by
 * url(), so that shipped data can link the files this server serves.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Pattern AD_TYPE = Pattern.compile("\"adType\"\\s*:\\s*\"?(\\d+)");
    private static final Pattern BLOCK_ID = Pattern.compile("\"blockId\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    private final File dataDir;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[server] serving " + dataDir + " at " + url());
    }

    /** Starts a server on a free loopback port, serving dataDir. */
    public static StubServer start(File dataDir) throws IOException {
        return new StubServer(dataDir);
    }

    /** The base address with a trailing slash, e.g. http://127.0.0.1:40000/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Every report received so far, as "METHOD path?query body". */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            ex.getResponseHeaders().set("Date", http.format(new Date()));

            File file = find(path, body);
            if (file != null) {
                serve(ex, file);
            } else if ("POST".equals(method) || query != null) {
                String line = method + " /" + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body);
                reports.add(line);
                System.out.println("[server] report " + line);
                send(ex, 200, "{\"ret\":0}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else if (path.isEmpty()) {
                send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else {
                System.out.println("[server] 404 /" + path);
                send(ex, 404, new byte[0], "text/plain");
            }
        } finally {
            ex.close();
        }
    }

    private File find(String path, String body) {
        List<String> names = new ArrayList<>();
        Matcher type = AD_TYPE.matcher(body);
        if (type.find()) {
            Matcher block = BLOCK_ID.matcher(body);
            if (block.find()) {
                names.add(path + "/" + type.group(1) + "-" + block.group(1) + ".json");
            }
            names.add(path + "/" + type.group(1) + ".json");
        }
        names.add(path + ".json");
        names.add(path);
        for (String name : names) {
            File f = new File(dataDir, name);
            if (!name.isEmpty() && f.isFile()) {
                return f;
            }
        }
        return null;
    }

    private void serve(HttpExchange ex, File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        String type = file.getName().endsWith(".json") ? "application/json" : "application/octet-stream";
        if (file.getName().endsWith(".json")) {
            data = new String(data, StandardCharsets.UTF_8).replace("{host}", url()).getBytes(StandardCharsets.UTF_8);
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            if (from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, new byte[0], type);
                return;
            }
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            System.out.println("[server] 206 /" + dataDir.toPath().relativize(file.toPath()) + " bytes " + from + "-" + to);
            send(ex, 206, part, type);
        } else {
            System.out.println("[server] 200 /" + dataDir.toPath().relativize(file.toPath()));
            send(ex, 200, data, type);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
