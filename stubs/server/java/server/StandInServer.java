// Stand-in for the app's backend (cannot be had): the HTTP server; see the class comment below.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the app's backend (cannot be had): a small HTTP server on localhost that answers
 * every path the app posts to with {"status","msg","data"} computed from in-memory data seeded
 * from stubs/server/data.json, serves the web pages the app opens and the files uploaded to it,
 * and prints the SMS codes it would send.
 * Run: java -cp <test classes>:<fastjson jar> server.StandInServer [port, default 8080]
 */
public class StandInServer {
    public final Store store;
    private final HttpServer http;

    private StandInServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    // port 0 = a free port
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, new Store(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // the SMS gateway stand-in: the last code "sent" to this phone
    public String smsCode(String phone) {
        return store.sms.get(phone);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://localhost:" + s.port());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + port());
            byte[] out;
            String ct = "text/html; charset=utf-8";
            int code = 200;
            synchronized (store) {
                String html;
                if (path.startsWith("/upload/")) {
                    out = store.uploads.getOrDefault(path, new byte[0]);
                    ct = URLConnection.guessContentTypeFromName(path);
                    code = out.length > 0 ? 200 : 404;
                } else if ((html = Pages.render(store, path, p, base)) != null) {
                    out = html.getBytes(StandardCharsets.UTF_8);
                } else {
                    out = JSON.toJSONString(new Api(store, p, files, base).handle(path), SerializerFeature.DisableCircularReferenceDetect)
                            .getBytes(StandardCharsets.UTF_8);
                    ct = "application/json; charset=utf-8";
                }
            }
            ex.getResponseHeaders().set("Content-Type", ct != null ? ct : "application/octet-stream");
            ex.sendResponseHeaders(code, out.length > 0 ? out.length : -1);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    // fields go to p; a file goes to files under its field name, its file name to p
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            String name = h < 0 ? null : attr(part.substring(0, h), "name");
            if (name == null) {
                continue;
            }
            String content = part.substring(h + 4);
            byte[] bytes = content.substring(0, content.endsWith("\r\n") ? content.length() - 2 : content.length())
                    .getBytes(StandardCharsets.ISO_8859_1);
            String file = attr(part.substring(0, h), "filename");
            if (file != null) {
                files.put(name, bytes);
                bytes = file.getBytes(StandardCharsets.ISO_8859_1);
            }
            p.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
