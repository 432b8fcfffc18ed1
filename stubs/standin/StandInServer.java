/*
 * Stand-in for the app's REST server, for tests and the start command: a small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that answers the REST endpoints of PcmRequest from
 * accounts its caller seeds in memory, and keeps what the app sends so the caller can read it back.
 * It answers under its own lock (the server object), which a caller takes too, with
 * synchronized (server), to read or change an account while the app runs.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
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
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    /** The app puts this between the REST base and each PcmRequest path. */
    public static final String REST_PREFIX = "/PCMServices/SystemServices/REST/";

    /** One endpoint: answers a signed-in account's call with an object gson writes, or a Reply. */
    public interface Endpoint {
        Object answer(Account account, Call call);
    }

    /** What the app sent: method, path below REST_PREFIX, decoded query parameters, JSON body, headers. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JsonObject body;
        public final Headers headers;

        Call(String method, String path, Map<String, String> query, JsonObject body, Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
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

    /** The serial-number format UPDATE_DEVICE_SERIAL_NUMBER accepts (after trimming and upper-casing). */
    private static final Pattern SERIAL = Pattern.compile("[A-Z0-9]{6,20}");
    private static final DateTimeFormatter IMPORT_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** When true, a request whose Authorization signature does not match its session gets 401. */
    public volatile boolean checkSignatures = true;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final List<String> countries = new ArrayList<>();
    private final Map<String, Device> catalogue = new LinkedHashMap<>();
    private final Deque<Integer> failures = new ArrayDeque<>();
    private final List<String> requests = new ArrayList<>();
    private volatile HttpServer server;

    public StandInServer() {
        deviceRoutes();
        syncRoutes();
        sleepRoutes();
        userRoutes();
        feedRoutes();
    }

    /** The countries GET_COUNTRIES offers and SET_PATIENT_COUNTRY accepts (ISO codes). */
    public synchronized void setCountries(String... codes) {
        countries.clear();
        countries.addAll(List.of(codes));
    }

    /** Adds a device UPDATE_DEVICE_SERIAL_NUMBER can register, by its serial number. */
    public synchronized void addToCatalogue(Device device) {
        catalogue.put(serial(device.serialNumber), device);
    }

    /** INFO, the serial-number change and the device info with the newest session. */
    private void deviceRoutes() {
        route("GET", "V003/Device/PatientDevices", (account, call) -> object(
                "Primary", account.primary != null ? account.primary : new Device(),
                "Secondary", account.secondary != null ? account.secondary : new Device()));
        route("POST", "V003/Device/Equipment", this::registerSerials);
        route("GET", "V002/Device/DeviceInfo", (account, call) -> {
            String serial = call.query.get("deviceSerialNumber");
            Device device = serial == null ? account.primary : own(account, serial(serial));
            if (device == null) {
                return new Reply(404, new JsonObject());
            }
            JsonObject reply = gson.toJsonTree(device).getAsJsonObject();
            reply.addProperty("SerialNumbers", devices(account).map(d -> serial(d.serialNumber)).collect(Collectors.joining(",")));
            reply.addProperty("MaxSessionId", account.maxSessionIds.entrySet().stream()
                    .filter(e -> serial(e.getKey()).equals(serial(device.serialNumber)))
                    .map(Map.Entry::getValue).findFirst().orElse(-1));
            return reply;
        });
    }

    /**
     * Checks the serials in this order: each is 6 to 20 letters and digits (the secondary may be
     * empty: none), they differ, none is another account's device, and each is the account's own
     * device or in the catalogue. Then the account's devices are the ones named.
     */
    private Object registerSerials(Account account, Call call) {
        String[] serials = {serial(string(call.body, "PrimarySerialNumber")),
                serial(string(call.body, "SecondarySerialNumber"))};
        if (!SERIAL.matcher(serials[0]).matches() || !serials[1].isEmpty() && !SERIAL.matcher(serials[1]).matches()) {
            return invalid("ExceptionDeviceSNFormat");
        }
        if (serials[0].equals(serials[1])) {
            return invalid("SecondaryDeviceMatchesPrimary");
        }
        Device[] devices = new Device[2];
        for (int i = 0; i < 2; i++) {
            String serial = serials[i];
            if (serial.isEmpty()) {
                continue;
            }
            if (accounts.values().stream().anyMatch(other -> other != account && own(other, serial) != null)) {
                return invalid("NotEligibleToRegister");
            }
            Device own = own(account, serial);
            Device known = catalogue.get(serial);
            devices[i] = own != null ? own : known != null ? gson.fromJson(gson.toJsonTree(known), Device.class) : null;
            if (devices[i] == null) {
                return invalid("ModelNumberNotFound");
            }
        }
        account.primary = devices[0];
        account.secondary = devices[1];
        return new JsonObject();
    }

    /** PUSH and the settings (prescription) exchange. */
    private void syncRoutes() {
        route("POST", "V002/Usage/Data", (account, call) -> {
            byte[] log = base64(call.body.get("LogData"));
            if (log == null) {
                return invalid("LogData");
            }
            account.uploads.add(new Account.Upload(string(call.body, "SerialNumber"), string(call.body, "ModelNumber"),
                    string(call.body, "FirmwareVersion"), log));
            account.mostRecentImport = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
            return new JsonObject();
        });
        route("POST", "V002/Device/Settings", (account, call) -> {
            JsonArray packets = new JsonArray();
            for (Account.Packet packet : account.prescriptionPackets) {
                packets.add(object("Id", packet.id, "Data", object("Base64", Base64.getEncoder().encodeToString(packet.data)),
                        "IsGet", packet.get, "Status", packet.status));
            }
            return object("Packets", packets);
        });
        route("POST", "V002/Device/SettingsStatus", (account, call) -> {
            Account.SettingsReport report = new Account.SettingsReport(string(call.body, "SerialNumber"),
                    string(call.body, "ModelNumber"), string(call.body, "FirmwareVersion"));
            JsonArray results = new JsonArray();
            JsonElement packets = call.body.get("Packets");
            for (JsonElement element : packets != null && packets.isJsonArray() ? packets.getAsJsonArray() : new JsonArray()) {
                JsonObject packet = element.getAsJsonObject();
                String id = string(packet, "Id");
                boolean applied = packet.has("SuccessfullyUploaded") && packet.get("SuccessfullyUploaded").getAsBoolean();
                report.results.put(id, applied ? base64(packet.get("Data")) : null);
                if (applied) {
                    account.prescriptionPackets.removeIf(p -> p.id.equalsIgnoreCase(id));
                }
                results.add(object("Id", id, "ResultCode", applied ? "0" : "1"));
            }
            account.settingsReports.add(report);
            // the prescription message stays in the feed only while packets wait for the device
            if (account.prescriptionPackets.isEmpty()) {
                account.messages.removeIf(message -> "PRESCRIPTION".equals(message.messageKey));
            }
            return object("Packets", results);
        });
    }

    /**
     * PULL: each date of the numberOfDays ending at endDate (empty: the newest therapy day), newest
     * first, each with AHI, Usage and Mask fit when a device of the account is super-compliant (as
     * the sleep screen shows them) and Usage alone otherwise, a date without therapy with no
     * values; a patient without any therapy data is 412 ErrorCode 2.
     */
    private void sleepRoutes() {
        route("GET", "V003/Usage/PatientSummary", (account, call) -> {
            String endDate = call.query.getOrDefault("endDate", "");
            LocalDate end = endDate.isEmpty()
                    ? account.therapyDays.stream().map(day -> day.date).max(Comparator.naturalOrder()).orElse(null)
                    : LocalDate.parse(endDate, DateTimeFormatter.BASIC_ISO_DATE);
            int numberOfDays = Integer.parseInt(call.query.getOrDefault("numberOfDays", "7"));
            if (account.therapyDays.isEmpty()) {
                return new Reply(412, object("ErrorCode", 2));
            }
            boolean all = devices(account).anyMatch(device -> device.superCompliance);
            boolean details = Boolean.parseBoolean(call.query.get("details"));
            JsonArray summary = new JsonArray();
            for (LocalDate date = end; date.isAfter(end.minusDays(numberOfDays)); date = date.minusDays(1)) {
                LocalDate night = date;
                Account.TherapyDay day = account.therapyDays.stream().filter(therapy -> therapy.date.equals(night))
                        .findFirst().orElse(new Account.TherapyDay(night, null, null, null));
                JsonArray categories = new JsonArray();
                if (all) {
                    categories.add(category("AHI", day.ahi, "events/hr", details ? day.ahiDetails : Map.of()));
                }
                categories.add(category("Usage", day.usage, "hours", details ? day.usageDetails : Map.of()));
                if (all) {
                    categories.add(category("Mask fit", day.maskFit, "%", details ? day.maskFitDetails : Map.of()));
                }
                summary.add(object("Date", value(date(day.date)), "Categories", categories));
            }
            LocalDate first = account.therapyDays.stream().map(day -> day.date).min(Comparator.naturalOrder()).get();
            return object("RegistrationDate", value(date(account.registrationDate)),
                    "TherapyDataStartDate", value(date(first)),
                    "MostRecentImport", value(account.mostRecentImport == null ? "00010101000000"
                            : account.mostRecentImport.format(IMPORT_TIME)),
                    "PatientSummary", summary);
        });
    }

    private JsonObject category(String title, String value, String units, Map<String, String> details) {
        JsonArray rows = new JsonArray();
        details.forEach((label, valueAndUnits) -> rows.add(object("Label", label, "ValueAndUnits", valueAndUnits)));
        return object("Title", title, "Value", value, "Units", units, "DetailsTitle", title + " details", "Details", rows);
    }

    /** The patient's country, contact preferences, clinicians, consents, password expiry, language, push token. */
    private void userRoutes() {
        route("GET", "V002/Integration/Countries", (account, call) -> object("Countries", countries));
        route("GET", "V002/User/PatientCountry", (account, call) -> object("CountryCode", account.country));
        route("POST", "V002/User/PatientCountry", (account, call) -> {
            String code = string(call.body, "CountryCode");
            Optional<String> listed = countries.stream().filter(country -> country.equalsIgnoreCase(code)).findFirst();
            if (listed.isEmpty()) {
                return invalid("CountryCode");
            }
            account.country = listed.get();
            return object("CountryCode", account.country);
        });
        route("GET", "V002/User/ContactPreferences", (account, call) -> object(
                "ContactByEmail", account.contactByEmail, "ContactByText", account.contactByText,
                "ContactPreferenceEmail", account.contactEmail, "ContactPreferenceMobileNumber", account.contactMobileNumber,
                "ContactPreferenceCarrierGuid", account.contactCarrierGuid, "ContactPreferenceUserGuid", account.userGuid));
        route("GET", "V002/Integration/Patient", (account, call) -> {
            if (call.headers.getFirst("ApplicationKey") == null) {
                return new Reply(403, new JsonObject());
            }
            if (!account.userGuid.equalsIgnoreCase(call.query.get("patientGuid")) || account.linkedClinicians == 0) {
                return new Reply(404, new JsonObject());
            }
            return object("Status", 1, "HcpCount", String.valueOf(account.linkedClinicians));
        });
        route("GET", "V002/User/PatientConsent", (account, call) -> {
            JsonArray consents = new JsonArray();
            account.consents.forEach((type, given) -> consents.add(object("ConsentType", type, "IsConsented", given)));
            return object("Consents", consents);
        });
        route("POST", "V002/User/PatientConsent", (account, call) -> {
            String type = string(call.body, "ConsentType");
            if (type == null || string(call.body, "IsConsented") == null) {
                return invalid("ConsentType");
            }
            account.consents.put(type, call.body.get("IsConsented").getAsBoolean());
            return new JsonObject();
        });
        route("GET", "V002/User/PasswordExpiration", (account, call) -> object(
                "AccountCreationDate", object("Date", date(account.registrationDate)),
                "PasswordExpirationDuration", account.passwordExpirationDuration,
                "PasswordUpdateTime", object("Date", account.passwordUpdateDate == null ? "00010101" : date(account.passwordUpdateDate))));
        route("POST", "V002/User/PasswordExpiration", (account, call) -> {
            if (!account.userGuid.equalsIgnoreCase(string(call.body, "UserGuid"))) {
                return invalid("UserGuid");
            }
            String days = string(call.body, "PasswordExpirationDuration");
            if (days == null || Integer.parseInt(days) < 0) {
                return invalid("PasswordExpirationDuration");
            }
            account.passwordExpirationDuration = Integer.parseInt(days);
            return new JsonObject();
        });
        route("POST", "V002/User/Language", (account, call) -> {
            String language = string(call.body, "LanguageRequest");
            if (language == null || language.isEmpty()) {
                return invalid("LanguageRequest");
            }
            account.language = language;
            return new JsonObject();
        });
        route("POST", "V002/User/PushNotifications", (account, call) -> {
            String token = string(call.body, "RegistrationCode");
            if (token == null || token.isEmpty()) {
                return invalid("RegistrationCode");
            }
            boolean subscribe = Boolean.parseBoolean(string(call.body, "IsSubscribe"));
            account.pushRegistrations.add(new Account.PushRegistration(string(call.body, "ApplicationName"), subscribe, token));
            if (subscribe) {
                account.pushTokens.add(token);
            } else {
                account.pushTokens.remove(token);
            }
            return new JsonObject();
        });
    }

    /** The message feed and the mask. */
    private void feedRoutes() {
        route("GET", "V002/Messaging/Messages", (account, call) -> object("Messages", account.messages));
        route("GET", "V002/Messaging/Message", (account, call) -> {
            String id = call.query.get("messageId");
            if (id == null || !account.messages.removeIf(message -> id.equals(message.id))) {
                return new Reply(404, new JsonObject());
            }
            account.deletedMessageIds.add(id);
            return new JsonObject();
        });
        route("GET", "V002/Coach/MyMask", (account, call) -> object("data", account.mask));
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
        Call call = new Call(method, path, query(uri.getRawQuery()), body(text), exchange.getRequestHeaders());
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
        Object body;
        try {
            body = endpoint.answer(account, call);
        } catch (IllegalArgumentException | IllegalStateException | DateTimeException e) {
            return new Reply(400, new JsonObject()); // a malformed number, date, Base64 text or JSON type
        }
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

    /** A JSON object of names and values (JSON elements as they are, anything else through gson). */
    private JsonObject object(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            object.add((String) namesAndValues[i], value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        }
        return object;
    }

    /** The server's {"Value": ...} wrapper of PULL's dates. */
    private JsonObject value(String text) {
        return object("Value", text);
    }

    /** A request the server refuses, naming what is wrong (412, the status the app expects). */
    private Reply invalid(String fieldName) {
        return new Reply(412, object("FieldName", fieldName));
    }

    /** The bytes of a {"Base64": ...} object, or null when it is not one. */
    private static byte[] base64(JsonElement element) {
        String text = element != null && element.isJsonObject() ? string(element.getAsJsonObject(), "Base64") : null;
        return text == null ? null : Base64.getDecoder().decode(text);
    }

    /** A serial number as compared: trimmed, upper case, "" for none. */
    private static String serial(String serial) {
        return serial == null ? "" : serial.trim().toUpperCase(Locale.ROOT);
    }

    private static Stream<Device> devices(Account account) {
        return Stream.of(account.primary, account.secondary).filter(Objects::nonNull);
    }

    /** The account's device with this serial number (as compared), or null. */
    private static Device own(Account account, String serial) {
        return devices(account).filter(device -> serial(device.serialNumber).equals(serial)).findFirst().orElse(null);
    }

    /** A date as the server writes it: yyyyMMdd. */
    private static String date(LocalDate date) {
        return date.format(DateTimeFormatter.BASIC_ISO_DATE);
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
