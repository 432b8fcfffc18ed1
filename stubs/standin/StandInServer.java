/*
 * Stand-in for the app's REST server, for tests and the start command: a small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that answers the REST endpoints of PcmRequest from
 * accounts its caller seeds in memory, and keeps what the app sends so the caller can read it back.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    /** The app puts this between the REST base and each PcmRequest path. */
    public static final String REST_PREFIX = "/PCMServices/SystemServices/REST/";

    /** One endpoint: answers a signed-in account's call with an object gson writes, or a Reply. */
    public interface Endpoint {
        Object answer(Account account, Call call);
    }

    /** What the app sent: method, path below REST_PREFIX, decoded query parameters, JSON body. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JsonObject body;

        Call(String method, String path, Map<String, String> query, JsonObject body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** An answer with its own status, e.g. 412 with {"ErrorCode": 2}. */
    public static class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static class Session {
        final Account account;
        final String key;

        Session(Account account, String key) {
            this.account = account;
            this.key = key;
        }
    }

    /** When true, a request whose Authorization signature does not match its session gets 401. */
    public volatile boolean checkSignatures = true;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Deque<Integer> failures = new ArrayDeque<>();
    private final List<String> requests = new ArrayList<>();
    private volatile HttpServer server;

    public StandInServer() {
        route("GET", "V003/Device/PatientDevices", (account, call) -> {
            JsonObject reply = new JsonObject();
            reply.add("Primary", gson.toJsonTree(account.primary != null ? account.primary : new Device()));
            reply.add("Secondary", gson.toJsonTree(account.secondary != null ? account.secondary : new Device()));
            return reply;
        });
        route("GET", "V002/Coach/MyMask", (account, call) -> {
            JsonObject reply = new JsonObject();
            reply.add("data", gson.toJsonTree(account.mask));
            return reply;
        });
        route("POST", "V002/Coach/NewMyMask", (account, call) -> {
            account.mask = gson.fromJson(call.body, Mask.class);
            return new JsonObject();
        });
    }

    public StandInServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        HttpServer running = server;
        server = null;
        if (running != null) {
            running.stop(0);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The app's REST base (AppConfig.altClientId); the app appends REST_PREFIX and the path. */
    public String restBase() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The app's web base (AppConfig.altApiKey); no pages are served there. */
    public String webBase() {
        return restBase() + "web/";
    }

    /** Adds or replaces the endpoint for a method and a path below REST_PREFIX (no query). */
    public synchronized void route(String method, String path, Endpoint endpoint) {
        routes.put(method + " " + path, endpoint);
    }

    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(email, password);
        accounts.put(email.toLowerCase(Locale.ROOT), account);
        return account;
    }

    /** The account with this e-mail (any case), or null. */
    public synchronized Account account(String email) {
        return accounts.get(email == null ? null : email.toLowerCase(Locale.ROOT));
    }

    /** Ends the account's sessions: its next signed request gets 401 and the app signs in again. */
    public synchronized void expireSessions(String email) {
        Account account = account(email);
        sessions.values().removeIf(session -> session.account == account);
    }

    public synchronized boolean isSignedIn(String email) {
        Account account = account(email);
        return sessions.values().stream().anyMatch(session -> session.account == account);
    }

    /** The next request, whatever its path, answers this status with body {}. */
    public void failNext(int status) {
        failNext(status, 1);
    }

    public synchronized void failNext(int status, int times) {
        for (int i = 0; i < times; i++) {
            failures.add(status);
        }
    }

    /** Every request so far, as "METHOD path?query" with the path below REST_PREFIX. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The app's signature: Base64 of HMAC-SHA256 of the data, keyed by the session key. */
    public static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply reply;
            synchronized (this) {
                try {
                    reply = answer(exchange, text);
                } catch (RuntimeException e) {
                    reply = new Reply(500, new JsonObject());
                }
            }
            byte[] out = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, out.length);
            exchange.getResponseBody().write(out);
        } finally {
            exchange.close();
        }
    }

    private Reply answer(HttpExchange exchange, String text) {
        URI uri = exchange.getRequestURI();
        String method = exchange.getRequestMethod();
        String path = uri.getPath().startsWith(REST_PREFIX) ? uri.getPath().substring(REST_PREFIX.length()) : null;
        requests.add(method + " " + (path != null ? path : uri.getPath()) + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
        if (!failures.isEmpty()) {
            return new Reply(failures.poll(), new JsonObject());
        }
        if (path == null) {
            return new Reply(404, new JsonObject());
        }
        Call call = new Call(method, path, query(uri.getRawQuery()), body(text));
        if (method.equals("POST") && path.equals("V002/User/Login")) {
            return login(call);
        }
        Endpoint endpoint = routes.get(method + " " + path);
        if (endpoint == null) {
            return new Reply(404, new JsonObject());
        }
        Account account = signedIn(exchange, uri);
        if (account == null) {
            return new Reply(401, new JsonObject());
        }
        Object body = endpoint.answer(account, call);
        return body instanceof Reply ? (Reply) body : new Reply(200, body);
    }

    private Reply login(Call call) {
        Account account = account(string(call.body, "Email"));
        if (account == null || !Objects.equals(account.password, string(call.body, "Password"))) {
            JsonObject error = new JsonObject();
            error.addProperty("ErrorCode", 9);
            return new Reply(401, error);
        }
        byte[] key = new byte[32];
        random.nextBytes(key);
        Session session = new Session(account, Base64.getEncoder().encodeToString(key));
        String id = UUID.randomUUID().toString();
        sessions.put(id, session);
        JsonObject reply = new JsonObject();
        reply.addProperty("LoginSuccessful", true);
        reply.addProperty("SessionKey", session.key);
        reply.addProperty("SessionKeyId", id);
        return new Reply(200, reply);
    }

    /** The account of the request's "Authorization: SessionKeyId:signature", or null. */
    private Account signedIn(HttpExchange exchange, URI uri) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int colon = authorization == null ? -1 : authorization.indexOf(':');
        Session session = colon < 0 ? null : sessions.get(authorization.substring(0, colon));
        if (session == null) {
            return null;
        }
        if (checkSignatures) {
            String stamp = Objects.toString(exchange.getRequestHeaders().getFirst("TimeStamp"), "");
            String query = uri.getRawQuery() == null || uri.getRawQuery().isEmpty() ? "" : "?" + uri.getRawQuery();
            String signature = authorization.substring(colon + 1);
            if (!signature.equals(sign(session.key, uri.getRawPath() + query + stamp))
                    && !signature.equals(sign(session.key, uri.getPath() + query + stamp))) {
                return null;
            }
        }
        return session.account;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                            equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static JsonObject body(String text) {
        JsonElement element = text.isBlank() ? null : JsonParser.parseString(text);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
