// Stand-in for the app's backend: serves every host:port the app names on 127.0.0.1, routing by path.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public interface Api {
        Object call(Req r) throws Exception;
    }

    static final ObjectMapper JSON = new ObjectMapper();
    /** Routes by path, or by host + path where hosts differ. */
    static final Map<String, Api> routes = new HashMap<>();
    /** The state: stubs/server/data.json as changed by the requests. */
    public static ObjectNode data;
    /** Last SMS code sent to each phone. */
    public static final Map<String, String> sms = new HashMap<>();
    static final Map<String, Integer> smsCount = new HashMap<>();
    /** action + phone of each code checked and not yet used. */
    static final Set<String> verified = new HashSet<>();
    /** How many requests each path has had, for tests waiting on a reply that changes nothing on screen. */
    private static final Map<String, Integer> hits = new HashMap<>();
    /** Requests being answered now, and answered so far. */
    public static final AtomicInteger open = new AtomicInteger(), answered = new AtomicInteger();
    private static boolean started;

    public static void main(String[] args) throws Exception {
        start();
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        reset();
        StartApi.register();
        AccountApi.register();
        PayApi.register();
        AuthApi.register();
        AgencyApi.register();
        QueryApi.register();
        InfoApi.register();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        for (int port : new int[]{443, 8084, 7080, 8083}) {
            InetSocketAddress address = new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), port);
            HttpsServer server = HttpsServer.create(address, 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StubServer::handle);
            server.start();
        }
        started = true;
    }

    /** Puts the state back to the data file's. */
    public static synchronized void reset() throws IOException {
        data = (ObjectNode) JSON.readTree(new File("stubs/server/data.json"));
        for (File f : new File("stubs/server").listFiles((dir, name) -> name.endsWith(".json") && !name.equals("data.json"))) {
            data.setAll((ObjectNode) JSON.readTree(f));
        }
        sms.clear();
        smsCount.clear();
        verified.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        open.incrementAndGet();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Api api = routes.containsKey(host + path) ? routes.get(host + path) : routes.get(path);
        int status = 200;
        Object out;
        try {
            Req r = new Req(exchange);
            System.out.println("stub: " + exchange.getRequestMethod() + " " + host + path + " " + r.p);
            synchronized (hits) {
                hits.merge(path, 1, Integer::sum);
            }
            if (api == null) {
                status = 404;
                out = "no such endpoint";
            } else {
                synchronized (StubServer.class) {
                    out = api.call(r);
                }
            }
        } catch (TokenError e) {
            out = fail("token is error");
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e);
        }
        boolean text = out instanceof String;
        byte[] bytes = out instanceof byte[] ? (byte[]) out : text ? ((String) out).getBytes(StandardCharsets.UTF_8) : JSON.writeValueAsBytes(out);
        exchange.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/jpeg" : (text ? "text/plain" : "application/json") + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        } finally {
            answered.incrementAndGet();
            open.decrementAndGet();
        }
    }

    public static int requests(String path) {
        synchronized (hits) {
            return hits.getOrDefault(path, 0);
        }
    }

    /** The ClientResponse envelope: resultCode 0 is success. */
    public static Map<String, Object> ok(Object data) {
        return reply(0, null, data);
    }

    public static Map<String, Object> fail(String message) {
        return reply(1, message, null);
    }

    static Map<String, Object> reply(int resultCode, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("resultCode", resultCode);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    /** The entries of the state's list whose parent_id is parentId (an address group's children). */
    static ArrayNode children(String list, String parentId) {
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode g : data.get(list)) {
            if (g.get("parent_id").asText().equals(parentId)) {
                out.add(g);
            }
        }
        return out;
    }

    /** The person whose field holds value, or null. */
    public static ObjectNode person(String field, String value) {
        for (JsonNode p : data.get("people")) {
            if (value != null && value.equals(p.path(field).asText(null))) {
                return (ObjectNode) p;
            }
        }
        return null;
    }

    /** The person the request's token belongs to; an unknown token is answered "token is error". */
    public static ObjectNode user(Req r) throws TokenError {
        ObjectNode p = person("token", r.s("token"));
        if (p == null) {
            throw new TokenError();
        }
        return p;
    }

    static class TokenError extends Exception {
    }

    /** A request's parameters, from the query, a form body or a JSON body. */
    public static class Req {
        public final ObjectNode p = JSON.createObjectNode();
        /** The raw body and its Content-Type (a multipart body is left to its endpoint). */
        public byte[] body;
        public String type;

        Req(HttpExchange exchange) throws IOException {
            form(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            this.body = body.toByteArray();
            type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String s = body.toString("UTF-8").trim();
            if (s.startsWith("{")) {
                p.setAll((ObjectNode) JSON.readTree(s));
            } else if (!type.startsWith("multipart/")) {
                form(s);
            }
        }

        private void form(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        /** The parameter as text, or null. */
        public String s(String key) {
            return p.path(key).asText(null);
        }

        /** Puts a multipart body's text parts into p and returns its file part, or null. */
        public byte[] multipart() {
            Matcher boundary = Pattern.compile("boundary=([^;\\s]+)").matcher(type);
            byte[] file = null;
            if (!boundary.find()) {
                return null;
            }
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
                int i = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
                if (name.find()) {
                    byte[] value = part.substring(i + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    if (part.substring(0, i).contains("filename=")) {
                        file = value;
                    } else {
                        p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                    }
                }
            }
            return file;
        }
    }
}
