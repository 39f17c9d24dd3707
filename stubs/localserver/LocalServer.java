// Stand-in server for the remote services the app calls (Identity Toolkit, Secure Token, Firestore
// REST, Places, the app API). It is NOT a real Google/Firebase service: a small local HTTP server for tests and
// local runs, on http://127.0.0.1:8089, keeping all its state in memory.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import static localserver.Http.badRequest;
import static localserver.Http.fail;

/**
 * One local server for all the app's remote services:
 * <ul>
 * <li>{@code /identitytoolkit/v3/relyingparty/} signupNewUser, verifyPassword, getOobConfirmationCode</li>
 * <li>{@code /securetoken/v1/token} a sign-in's refresh token traded for a new ID token</li>
 * <li>{@code /v1/projects/synerio/databases/(default)/documents/} Firestore REST (see {@link Firestore})</li>
 * <li>{@code /maps/api/place/} autocomplete/json, details/json</li>
 * <li>{@code /api/} settings, kudoscard/{locale}; {@code /files/NAME}</li>
 * </ul>
 * If the port is already held by another LocalServer (another class loader, such as a second
 * Robolectric sandbox, or {@link #main} in another process), {@link #start} returns a handle that
 * drives that one through its {@code /__localserver/} control URLs.
 */
public final class LocalServer {

    public static final int PORT = 8089;

    private static final String IDENTITY = "/identitytoolkit/v3/relyingparty/";
    private static final String SECURETOKEN = "/securetoken/v1/token";
    private static final String FIRESTORE = "/v1/";
    private static final String PLACES = "/maps/api/place/";
    private static final String API = "/api/";
    private static final String FILES = "/files/";
    private static final String CONTROL = "/__localserver/";
    private static final String DATA = "/localserver/data/";
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static LocalServer running;

    private static final class Account {
        final String uid;
        final String email;
        final String password;

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }
    }

    /** Null when this object is a handle on a server owned elsewhere. */
    private final HttpServer http;
    private final ExecutorService executor;
    private final CountDownLatch stopped = new CountDownLatch(1);

    private final Map<String, Account> accountsByEmail = new ConcurrentHashMap<>();
    private final Map<String, String> uidByToken = new ConcurrentHashMap<>();
    private final Map<String, String> uidByRefreshToken = new ConcurrentHashMap<>();
    private final List<String> resetMails = new CopyOnWriteArrayList<>();
    private final AtomicInteger forceEnableSignupButton = new AtomicInteger();
    private final Firestore firestore = new Firestore(uidByToken::containsKey);
    private final List<JsonObject> places = new ArrayList<>();

    private LocalServer(HttpServer http) {
        this.http = http;
        if (http == null) {
            executor = null;
            return;
        }
        for (JsonElement e : readResource("places.json").getAsJsonArray()) {
            if (e.isJsonObject() && e.getAsJsonObject().has("place_id")) {
                places.add(e.getAsJsonObject());
            }
        }
        reset();
        AtomicInteger n = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "localserver-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        // The dispatcher thread takes its daemon flag from the thread that starts it: a daemon one
        // here, so a JVM whose tests never call stop() can still exit.
        Thread starter = new Thread(http::start, "localserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server on 127.0.0.1:PORT once; later calls return the running one. */
    public static synchronized LocalServer start() {
        if (running != null) {
            return running;
        }
        System.setProperty("java.awt.headless", "true");
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            String answer;
            try {
                answer = remote("GET", "ping");
            } catch (RuntimeException notOurs) {
                answer = null;
            }
            if (!"localserver".equals(answer)) {
                throw new IllegalStateException("Port " + PORT + " is in use by another program", e);
            }
            running = new LocalServer(null);
            return running;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        running = new LocalServer(server);
        return running;
    }

    /** Drops all accounts, tokens, documents and recorded mails, sets settings back, reloads the seed data. */
    public void reset() {
        if (http == null) {
            remote("POST", "reset");
            return;
        }
        accountsByEmail.clear();
        uidByToken.clear();
        uidByRefreshToken.clear();
        resetMails.clear();
        forceEnableSignupButton.set(0);
        synchronized (firestore) {
            firestore.clear();
            loadSeed();
        }
    }

    public void stop() {
        synchronized (LocalServer.class) {
            if (running == this) {
                running = null;
            }
        }
        if (http == null) {
            remote("POST", "stop");
            return;
        }
        http.stop(0);
        executor.shutdownNow();
        stopped.countDown();
    }

    /** Emails that a password-reset mail was "sent" to (getOobConfirmationCode), oldest first. */
    public List<String> sentResetMails() {
        if (http == null) {
            List<String> out = new ArrayList<>();
            JsonParser.parseString(remote("GET", "mails")).getAsJsonArray().forEach(e -> out.add(e.getAsString()));
            return out;
        }
        return new ArrayList<>(resetMails);
    }

    /** The value GET /api/settings gives as force_enable_signup_button (0 after start and reset). */
    public void setForceEnableSignupButton(int value) {
        if (http == null) {
            remote("POST", "settings?force_enable_signup_button=" + value);
            return;
        }
        forceEnableSignupButton.set(value);
    }

    /**
     * The stored Firestore Document JSON ({"name","fields","createTime","updateTime"}) at a path
     * under the documents root, e.g. "user_info/UID/children/ID", or null if there is none.
     */
    public String document(String path) {
        if (http == null) {
            return remote("GET", "document?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8));
        }
        return firestore.document(path);
    }

    public static void main(String[] args) throws InterruptedException {
        LocalServer server = start();
        if (server.http == null) {
            System.out.println("A LocalServer is already running on port " + PORT);
            return;
        }
        String base = "http://127.0.0.1:" + PORT;
        System.out.println("LocalServer (stand-in for the app's remote services) on " + base);
        System.out.println("  firebaseauthweb_api_url " + base + IDENTITY);
        System.out.println("  securetoken_api_url     " + base + SECURETOKEN);
        System.out.println("  firebase_rest_api_url   " + base + "/v1/projects/synerio/databases/(default)/documents/");
        System.out.println("  place_api_url           " + base + PLACES);
        System.out.println("  api_url                 " + base + API);
        server.stopped.await();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(IDENTITY)) {
                identity(ex, path.substring(IDENTITY.length()));
            } else if (path.equals(SECURETOKEN)) {
                refreshToken(ex);
            } else if (path.startsWith(FIRESTORE)) {
                firestore.handle(ex, path);
            } else if (path.startsWith(PLACES)) {
                places(ex, path.substring(PLACES.length()));
            } else if (path.startsWith(FILES)) {
                file(ex, path.substring(FILES.length()));
            } else if (path.startsWith(API)) {
                api(ex, path.substring(API.length()));
            } else if (path.startsWith(CONTROL)) {
                control(ex, path.substring(CONTROL.length()));
            } else {
                throw fail(404, "NOT_FOUND", "No service at " + path);
            }
        } catch (Http.Fail f) {
            sendError(ex, f);
        } catch (Exception | Error e) {
            sendError(ex, new Http.Fail(500, "INTERNAL", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void sendError(HttpExchange ex, Http.Fail f) {
        try {
            Http.error(ex, f);
        } catch (IOException | RuntimeException ignored) {
            // The answer had already started; nothing more can be sent.
        }
    }

    // ---------------------------------------------------------------- Identity Toolkit v3

    private void identity(HttpExchange ex, String method) throws IOException {
        Http.requireMethod(ex, "POST");
        // Any non-empty key is accepted here and never checked further, whereas the real Identity
        // Toolkit also rejects keys that are not valid for the project; only a missing or empty
        // key gets the error below.
        String key = Http.param(Http.query(ex), "key");
        if (key == null || key.isEmpty()) {
            throw badRequest("API key not valid. Please pass a valid API key.");
        }
        JsonObject body = Http.readObject(ex);
        String email = Http.string(body, "email");
        email = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        String password = Http.string(body, "password");
        switch (method) {
            case "signupNewUser": {
                requireEmail(email);
                if (password == null || password.isEmpty()) {
                    throw badRequest("MISSING_PASSWORD");
                }
                if (password.length() < 6) {
                    throw badRequest("WEAK_PASSWORD");
                }
                Account account = new Account(UUID.randomUUID().toString().replace("-", ""), email, password);
                if (accountsByEmail.putIfAbsent(email, account) != null) {
                    throw badRequest("EMAIL_EXISTS");
                }
                Http.json(ex, 200, signedIn(account, "identitytoolkit#SignupNewUserResponse", false));
                return;
            }
            case "verifyPassword": {
                requireEmail(email);
                if (password == null || password.isEmpty()) {
                    throw badRequest("MISSING_PASSWORD");
                }
                Account account = accountsByEmail.get(email);
                if (account == null) {
                    throw badRequest("EMAIL_NOT_FOUND");
                }
                if (!account.password.equals(password)) {
                    throw badRequest("INVALID_PASSWORD");
                }
                Http.json(ex, 200, signedIn(account, "identitytoolkit#VerifyPasswordResponse", true));
                return;
            }
            case "getOobConfirmationCode": {
                if (!"PASSWORD_RESET".equals(Http.string(body, "requestType"))) {
                    throw badRequest("INVALID_REQ_TYPE");
                }
                requireEmail(email);
                if (!accountsByEmail.containsKey(email)) {
                    throw badRequest("EMAIL_NOT_FOUND");
                }
                // No mail is sent. The address is only recorded so that sentResetMails can report
                // it, whereas the real getOobConfirmationCode sends a password-reset email to the
                // account's address.
                resetMails.add(email);
                JsonObject reply = new JsonObject();
                reply.addProperty("kind", "identitytoolkit#GetOobConfirmationCodeResponse");
                reply.addProperty("email", email);
                Http.json(ex, 200, reply);
                return;
            }
            default:
                throw fail(404, "NOT_FOUND", "Unknown Identity Toolkit method " + method);
        }
    }

    private static void requireEmail(String email) {
        if (email.isEmpty()) {
            throw badRequest("MISSING_EMAIL");
        }
        if (!EMAIL.matcher(email).matches()) {
            throw badRequest("INVALID_EMAIL");
        }
    }

    /**
     * Secure Token API: the form body's refresh_token, given at sign-in, is traded for a new ID
     * token; the refresh token stays valid and is given back.
     */
    private void refreshToken(HttpExchange ex) throws IOException {
        Http.requireMethod(ex, "POST");
        // As in identity, the key is only tested for being present and non-empty. The real Secure
        // Token API rejects keys that are not valid.
        String key = Http.param(Http.query(ex), "key");
        if (key == null || key.isEmpty()) {
            throw badRequest("API key not valid. Please pass a valid API key.");
        }
        Map<String, List<String>> form = Http.form(new String(Http.readBody(ex), StandardCharsets.UTF_8));
        if (!"refresh_token".equals(Http.param(form, "grant_type"))) {
            throw badRequest("INVALID_GRANT_TYPE");
        }
        String refreshToken = Http.param(form, "refresh_token");
        String uid = refreshToken == null ? null : uidByRefreshToken.get(refreshToken);
        if (uid == null) {
            throw badRequest("INVALID_REFRESH_TOKEN");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("expires_in", "3600");
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("refresh_token", refreshToken);
        reply.addProperty("id_token", newIdToken(uid));
        reply.addProperty("user_id", uid);
        Http.json(ex, 200, reply);
    }

    private String newIdToken(String uid) {
        // The ID token is a random opaque string rather than a signed JWT as Firebase issues, so
        // client code that decodes the token or checks its signature gets nothing usable. It also
        // never expires, although the answers say 3600 seconds, because uidByToken loses entries
        // only on reset.
        String idToken = "local-" + UUID.randomUUID();
        uidByToken.put(idToken, uid);
        return idToken;
    }

    /** A sign-in answer with a fresh ID token, which Firestore calls then accept as Bearer token. */
    private JsonObject signedIn(Account account, String kind, boolean registered) {
        String idToken = newIdToken(account.uid);
        String refreshToken = "refresh-" + UUID.randomUUID();
        uidByRefreshToken.put(refreshToken, account.uid);
        JsonObject reply = new JsonObject();
        reply.addProperty("kind", kind);
        reply.addProperty("localId", account.uid);
        reply.addProperty("email", account.email);
        reply.addProperty("displayName", "");
        reply.addProperty("idToken", idToken);
        reply.addProperty("registered", registered);
        reply.addProperty("refreshToken", refreshToken);
        reply.addProperty("expiresIn", "3600");
        return reply;
    }

    // ---------------------------------------------------------------- Places web API

    private void places(HttpExchange ex, String method) throws IOException {
        Http.requireMethod(ex, "GET");
        Map<String, List<String>> query = Http.query(ex);
        JsonObject reply = new JsonObject();
        String key = Http.param(query, "key");
        // Only a missing or empty key gets REQUEST_DENIED. Any other key is accepted, while the
        // real Places API also denies keys that are not valid.
        if (key == null || key.isEmpty()) {
            reply.addProperty("status", "REQUEST_DENIED");
            reply.addProperty("error_message", "You must use an API key to authenticate each request.");
            Http.json(ex, 200, reply);
            return;
        }
        switch (method) {
            case "autocomplete/json": {
                String input = Http.param(query, "input");
                JsonArray predictions = new JsonArray();
                if (input == null || input.trim().isEmpty()) {
                    reply.addProperty("status", "INVALID_REQUEST");
                    reply.add("predictions", predictions);
                    Http.json(ex, 200, reply);
                    return;
                }
                // Matching is a plain case-insensitive substring test over the places loaded from
                // places.json, unlike the real Autocomplete, which searches Google's place data.
                // Parameters other than key and input, such as location, types or sessiontoken,
                // are ignored. Each prediction carries only description, place_id and
                // structured_formatting, without the matched_substrings and terms the real answer
                // has.
                String needle = input.trim().toLowerCase(Locale.ROOT);
                for (JsonObject place : places) {
                    String main = Http.string(place, "main_text");
                    String secondary = Http.string(place, "secondary_text");
                    String description = main + ", " + secondary;
                    if (description.toLowerCase(Locale.ROOT).contains(needle)) {
                        JsonObject formatting = new JsonObject();
                        formatting.addProperty("main_text", main);
                        formatting.addProperty("secondary_text", secondary);
                        JsonObject p = new JsonObject();
                        p.addProperty("description", description);
                        p.addProperty("place_id", Http.string(place, "place_id"));
                        p.add("structured_formatting", formatting);
                        predictions.add(p);
                    }
                }
                reply.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
                reply.add("predictions", predictions);
                Http.json(ex, 200, reply);
                return;
            }
            case "details/json": {
                String placeId = Http.param(query, "place_id");
                if (placeId == null || placeId.isEmpty()) {
                    reply.addProperty("status", "INVALID_REQUEST");
                    Http.json(ex, 200, reply);
                    return;
                }
                reply.addProperty("status", "NOT_FOUND");
                for (JsonObject place : places) {
                    if (placeId.equals(Http.string(place, "place_id"))) {
                        // The result holds only address_components, and any fields parameter is
                        // ignored. The real Place Details answer carries whichever fields were
                        // requested, such as name, geometry or formatted_address.
                        JsonObject result = new JsonObject();
                        result.add("address_components", place.get("address_components").deepCopy());
                        reply.addProperty("status", "OK");
                        reply.add("result", result);
                        break;
                    }
                }
                Http.json(ex, 200, reply);
                return;
            }
            default:
                throw fail(404, "NOT_FOUND", "Unknown Places method " + method);
        }
    }

    // ---------------------------------------------------------------- app API and files

    private void api(HttpExchange ex, String what) throws IOException {
        if (what.equals("settings")) {
            Http.requireMethod(ex, "GET");
            JsonObject reply = new JsonObject();
            reply.addProperty("force_enable_signup_button", forceEnableSignupButton.get());
            Http.json(ex, 200, reply);
            return;
        }
        if (what.startsWith("kudoscard/") && what.length() > "kudoscard/".length() && what.indexOf('/', "kudoscard/".length()) < 0) {
            Http.requireMethod(ex, "POST");
            String locale = what.substring("kudoscard/".length());
            JsonObject body = Http.readObject(ex);
            String[] values = new String[4];
            String[] names = {"to", "text", "from", "date"};
            for (int i = 0; i < names.length; i++) {
                values[i] = Http.string(body, names[i]);
                if (values[i] == null || values[i].trim().isEmpty()) {
                    throw badRequest("\"" + names[i] + "\" is missing or empty");
                }
            }
            Http.bytes(ex, 200, "image/jpeg", KudosCard.draw(locale, values[0], values[1], values[2], values[3]));
            return;
        }
        throw fail(404, "NOT_FOUND", "No app API at /api/" + what);
    }

    private void file(HttpExchange ex, String name) throws IOException {
        Http.requireMethod(ex, "GET");
        InputStream in = FILE_NAME.matcher(name).matches() ? LocalServer.class.getResourceAsStream(DATA + "files/" + name) : null;
        if (in == null) {
            throw fail(404, "NOT_FOUND", "No file " + name);
        }
        byte[] bytes;
        try (InputStream stream = in) {
            bytes = stream.readAllBytes();
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type;
        switch (ext) {
            case "html":
            case "htm":
                type = "text/html; charset=UTF-8";
                break;
            case "pdf":
                type = "application/pdf";
                break;
            case "jpg":
            case "jpeg":
                type = "image/jpeg";
                break;
            case "png":
                type = "image/png";
                break;
            case "txt":
                type = "text/plain; charset=UTF-8";
                break;
            default:
                type = "application/octet-stream";
        }
        Http.bytes(ex, 200, type, bytes);
    }

    // ---------------------------------------------------------------- control URLs (for handles)

    private void control(HttpExchange ex, String what) throws IOException {
        switch (what) {
            case "ping":
                Http.bytes(ex, 200, "text/plain; charset=UTF-8", "localserver".getBytes(StandardCharsets.UTF_8));
                return;
            case "reset":
                Http.requireMethod(ex, "POST");
                reset();
                Http.json(ex, 200, new JsonObject());
                return;
            case "stop":
                Http.requireMethod(ex, "POST");
                Http.json(ex, 200, new JsonObject());
                new Thread(this::stop, "localserver-stop").start();
                return;
            case "mails": {
                JsonArray mails = new JsonArray();
                sentResetMails().forEach(mails::add);
                Http.json(ex, 200, mails);
                return;
            }
            case "settings": {
                Http.requireMethod(ex, "POST");
                String value = Http.param(Http.query(ex), "force_enable_signup_button");
                try {
                    setForceEnableSignupButton(Integer.parseInt(String.valueOf(value)));
                } catch (NumberFormatException e) {
                    throw badRequest("force_enable_signup_button must be an integer");
                }
                Http.json(ex, 200, new JsonObject());
                return;
            }
            case "document": {
                String json = document(String.valueOf(Http.param(Http.query(ex), "path")));
                if (json == null) {
                    throw fail(404, "NOT_FOUND", "No such document");
                }
                Http.bytes(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            default:
                throw fail(404, "NOT_FOUND", "Unknown control " + what);
        }
    }

    /** Calls a control URL of the server that holds the port; null for a 404 answer to a document. */
    private static String remote(String method, String what) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + CONTROL + what).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(2000);
            c.setReadTimeout(30000);
            int code = c.getResponseCode();
            if (code == 404 && what.startsWith("document")) {
                return null;
            }
            if (code != 200) {
                throw new IllegalStateException("LocalServer control " + what + " answered " + code);
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- data files

    private static JsonElement readResource(String name) {
        try (InputStream in = LocalServer.class.getResourceAsStream(DATA + name)) {
            if (in == null) {
                throw new IllegalStateException("Missing class-path resource " + DATA + name);
            }
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** seed.json: {collection: {documentId: {field: plain JSON}}}, stored as Firestore values. */
    private void loadSeed() {
        for (Map.Entry<String, JsonElement> collection : readResource("seed.json").getAsJsonObject().entrySet()) {
            if (collection.getKey().startsWith("_")) {
                continue;
            }
            for (Map.Entry<String, JsonElement> doc : collection.getValue().getAsJsonObject().entrySet()) {
                firestore.put(collection.getKey() + "/" + doc.getKey(), toFields(doc.getValue().getAsJsonObject()));
            }
        }
    }

    private static JsonObject toFields(JsonObject plain) {
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, JsonElement> e : plain.entrySet()) {
            fields.add(e.getKey(), toValue(e.getValue()));
        }
        return fields;
    }

    private static JsonObject toValue(JsonElement e) {
        JsonObject v = new JsonObject();
        if (e.isJsonNull()) {
            v.add("nullValue", JsonNull.INSTANCE);
        } else if (e.isJsonObject()) {
            JsonObject map = new JsonObject();
            map.add("fields", toFields(e.getAsJsonObject()));
            v.add("mapValue", map);
        } else if (e.isJsonArray()) {
            JsonArray values = new JsonArray();
            e.getAsJsonArray().forEach(item -> values.add(toValue(item)));
            JsonObject array = new JsonObject();
            if (values.size() > 0) {
                array.add("values", values);
            }
            v.add("arrayValue", array);
        } else {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) {
                v.addProperty("booleanValue", p.getAsBoolean());
            } else if (p.isNumber() && p.getAsString().matches("-?\\d+")) {
                v.addProperty("integerValue", p.getAsString());
            } else if (p.isNumber()) {
                v.addProperty("doubleValue", p.getAsDouble());
            } else {
                v.addProperty("stringValue", p.getAsString());
            }
        }
        return v;
    }
}
