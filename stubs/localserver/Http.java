// Stand-in server for the remote services the app calls (Identity Toolkit, Secure Token, Firestore
// REST, Places, the app API). It is NOT a real Google/Firebase service: a small local HTTP server for tests and
// local runs.
// This file: shared HTTP and JSON helpers.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {

    /** Keeps JSON nulls (so {"nullValue":null} goes out as sent) and does not escape HTML. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Http() {
    }

    /** An error answer: thrown anywhere in a handler, sent as {"error":{"code","message","status"}}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String status;

        Fail(int code, String status, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    static Fail fail(int code, String status, String message) {
        return new Fail(code, status, message);
    }

    static Fail badRequest(String message) {
        return new Fail(400, "INVALID_ARGUMENT", message);
    }

    static void requireMethod(HttpExchange ex, String method) {
        if (!ex.getRequestMethod().equalsIgnoreCase(method)) {
            throw fail(405, "METHOD_NOT_ALLOWED", "Use " + method + " for " + ex.getRequestURI().getPath());
        }
    }

    /** Query parameters, decoded; a repeated name keeps every value in order. */
    static Map<String, List<String>> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** The name=value pairs of a query string or a form body, as {@link #query} gives them. */
    static Map<String, List<String>> form(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return out;
    }

    static String param(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** The request body as a JSON object, or a 400 answer. */
    static JsonObject readObject(HttpExchange ex) throws IOException {
        String text = new String(readBody(ex), StandardCharsets.UTF_8);
        try {
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            throw badRequest("Invalid JSON payload: " + e.getMessage());
        }
        throw badRequest("Invalid JSON payload: a JSON object is expected");
    }

    static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        bytes(ex, code, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void bytes(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // Nothing here should end up in the client's HTTP cache between tests.
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void error(HttpExchange ex, Fail f) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", f.code);
        error.addProperty("message", f.getMessage());
        error.addProperty("status", f.status);
        JsonObject detail = new JsonObject();
        detail.addProperty("message", f.getMessage());
        detail.addProperty("domain", "global");
        detail.addProperty("reason", "invalid");
        JsonArray errors = new JsonArray();
        errors.add(detail);
        error.add("errors", errors);
        JsonObject body = new JsonObject();
        body.add("error", error);
        json(ex, f.code, body);
    }

    /** A string member of a JSON object, or null when absent or not a string. */
    static String string(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }
}
