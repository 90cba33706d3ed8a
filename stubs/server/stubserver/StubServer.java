// Stand-in for every site the app calls: one HTTPS server on port 443 of 127.0.0.1 that dispatches on the
// Host header to the Site registered for that name. The names reach it through stubs/hosts
// (-Djdk.net.hosts.file); its key is made at build time (tools/stub-cert.sh). Pages and JSON are
// computed from the data set in stubs/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** What one site answers. */
    public interface Site {
        Reply handle(Req req) throws Exception;
    }

    /** One request: path without the query, decoded query parameters, request headers. */
    public static final class Req {
        public final String method, path, host;
        public final Map<String, String> query;
        public final Map<String, String> headers;

        Req(String method, String host, String path, Map<String, String> query, Map<String, String> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
        }

        public String q(String name) {
            return query.get(name);
        }

        public int intQ(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String type, String text) {
            return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Sites by host name (without "www."). Tests may change what a site serves through here. */
    public static final Map<String, Site> SITES = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private StubServer() {
    }

    /** Starts the server once per JVM (Robolectric loads this class again in each sandbox). */
    public static synchronized void start() throws Exception {
        if (SITES.isEmpty()) {
            ApiSites.register(SITES);
            HtmlSites.register(SITES);
        }
        if (System.getProperty("stub.server.up") != null) {
            // Another class loader's copy owns the socket: route its requests to our sites.
            System.getProperties().put("stub.server.sites", SITES);
            return;
        }
        char[] pw = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The address stubs/hosts gives the names (127.0.0.1).
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.themoviedb.org"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", StubServer::serve);
        server.start();
        System.getProperties().put("stub.server.sites", SITES);
        System.setProperty("stub.server.up", "1");
    }

    @SuppressWarnings("unchecked")
    private static void serve(HttpExchange ex) throws IOException {
        // The sites of the newest sandbox that called start() answer.
        Map<String, Object> sites = (Map<String, Object>) System.getProperties().get("stub.server.sites");
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "")
                .replaceFirst("^www\\.", "");
        Map<String, String> query = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        Object site = sites.get(host);
        Object[] reply;
        try {
            if (site == null) {
                reply = new Object[]{404, "text/plain", ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8)};
            } else {
                // The site may come from another class loader: reach it reflectively.
                Class<?> reqClass = Class.forName(Req.class.getName(), true, site.getClass().getClassLoader());
                java.lang.reflect.Constructor<?> c = reqClass.getDeclaredConstructor(String.class, String.class,
                        String.class, Map.class, Map.class);
                c.setAccessible(true);
                Object req = c.newInstance(ex.getRequestMethod(), host, ex.getRequestURI().getPath(), query, headers);
                java.lang.reflect.Method handle = Class.forName(Site.class.getName(), true,
                        site.getClass().getClassLoader()).getMethod("handle", reqClass);
                Object r = handle.invoke(site, req);
                reply = new Object[]{r.getClass().getField("status").get(r), r.getClass().getField("type").get(r),
                        r.getClass().getField("body").get(r)};
            }
        } catch (Exception e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            reply = new Object[]{500, "text/plain", String.valueOf(cause).getBytes(StandardCharsets.UTF_8)};
        }
        byte[] body = (byte[]) reply[2];
        ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
        ex.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
