// Stand-in server for the remote services the app calls (Identity Toolkit, Secure Token, Firestore
// REST, Places, the app API). It is NOT a real Google/Firebase service: a small local HTTP server for tests and
// local runs.
// This file: an in-memory document store answering a subset of the Firestore REST v1 API.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static localserver.Http.badRequest;
import static localserver.Http.fail;

final class Firestore {

    private static final Pattern DB_PATH = Pattern.compile("/v1/projects/([^/]+)/databases/([^/]+)/documents(.*)");
    private static final String RUN_QUERY = ":runQuery";
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC);

    /** A stored document: its "fields" object exactly as the client sent it. */
    private static final class Doc {
        final String path;
        final JsonObject fields;
        final String createTime;
        final String updateTime;

        Doc(String path, JsonObject fields, String createTime, String updateTime) {
            this.path = path;
            this.fields = fields;
            this.createTime = createTime;
            this.updateTime = updateTime;
        }
    }

    private static final class Order {
        final String fieldPath;
        final boolean descending;

        Order(String fieldPath, boolean descending) {
            this.fieldPath = fieldPath;
            this.descending = descending;
        }
    }

    /** Documents by path under the documents root, e.g. "user_info/U/children/C". Guarded by this. */
    private final Map<String, Doc> docs = new TreeMap<>();
    private final Predicate<String> validToken;

    Firestore(Predicate<String> validToken) {
        this.validToken = validToken;
    }

    synchronized void clear() {
        docs.clear();
    }

    synchronized void put(String path, JsonObject fields) {
        segmentCount(path, true);
        String now = now();
        docs.put(path, new Doc(path, fields.deepCopy(), now, now));
    }

    /** The stored Document JSON at a path (under the documents root), or null. */
    synchronized String document(String path) {
        Doc d = docs.get(trim(path));
        return d == null ? null : Http.GSON.toJson(toJson("projects/synerio/databases/(default)/documents", d));
    }

    void handle(HttpExchange ex, String path) throws IOException {
        Matcher m = DB_PATH.matcher(path);
        if (!m.matches()) {
            throw fail(404, "NOT_FOUND", "Unknown Firestore path " + path);
        }
        // Any token the predicate accepts can read and write every document, while real Firestore
        // checks ID tokens against security rules, which this stub does not have.
        requireToken(ex);
        // Project and database IDs only shape the returned names: all of them share one store,
        // unlike Firestore, where each database holds its own documents.
        String root = "projects/" + m.group(1) + "/databases/" + m.group(2) + "/documents";
        String rest = m.group(3);
        Map<String, List<String>> query = Http.query(ex);

        if (rest.endsWith(RUN_QUERY)) {
            // Both ".../documents:runQuery" and ".../documents/:runQuery" reach the root.
            Http.requireMethod(ex, "POST");
            String parent = trim(rest.substring(0, rest.length() - RUN_QUERY.length()));
            if (!parent.isEmpty()) {
                segmentCount(parent, true);
            }
            Http.json(ex, 200, runQuery(root, parent, Http.readObject(ex)));
            return;
        }

        String docPath = trim(rest);
        if (docPath.isEmpty()) {
            throw badRequest("A document or collection path is needed");
        }
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        if (segmentCount(docPath, false) % 2 == 1) {
            Http.requireMethod(ex, "GET");
            Http.json(ex, 200, list(root, docPath, query));
            return;
        }
        switch (method) {
            case "GET": {
                Doc d;
                synchronized (this) {
                    d = docs.get(docPath);
                }
                if (d == null) {
                    throw fail(404, "NOT_FOUND", "Document \"" + root + "/" + docPath + "\" not found.");
                }
                Http.json(ex, 200, toJson(root, d));
                return;
            }
            case "PATCH": {
                // Firestore applies a PATCH with updateMask to the listed fields only, but this
                // stub answers 400 instead; it also ignores the currentDocument preconditions that
                // Firestore enforces.
                if (query.containsKey("updateMask.fieldPaths")) {
                    throw badRequest("updateMask is not supported by this stand-in server");
                }
                JsonElement fields = Http.readObject(ex).get("fields");
                if (fields != null && !fields.isJsonNull() && !fields.isJsonObject()) {
                    throw badRequest("\"fields\" must be an object");
                }
                JsonObject stored = fields == null || fields.isJsonNull() ? new JsonObject() : fields.getAsJsonObject().deepCopy();
                Doc d;
                synchronized (this) {
                    // No updateMask: the new fields replace the old ones whole (an upsert).
                    Doc old = docs.get(docPath);
                    String now = now();
                    d = new Doc(docPath, stored, old == null ? now : old.createTime, now);
                    docs.put(docPath, d);
                }
                Http.json(ex, 200, toJson(root, d));
                return;
            }
            case "DELETE":
                synchronized (this) {
                    docs.remove(docPath);
                }
                Http.json(ex, 200, new JsonObject());
                return;
            default:
                throw fail(405, "METHOD_NOT_ALLOWED", "Method " + method + " is not supported on a document");
        }
    }

    private void requireToken(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String prefix = "bearer ";
        if (header != null && header.regionMatches(true, 0, prefix, 0, prefix.length())
                && validToken.test(header.substring(prefix.length()).trim())) {
            return;
        }
        throw fail(401, "UNAUTHENTICATED",
                "Request had invalid authentication credentials. Expected an ID token issued by this server.");
    }

    /** GET of a collection: {"documents":[...]} ordered by ?orderBy= and cut to ?pageSize=. */
    private JsonObject list(String root, String collection, Map<String, List<String>> query) {
        List<Order> orders = new ArrayList<>();
        String orderBy = Http.param(query, "orderBy");
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                boolean desc = words.length > 1 && words[1].equalsIgnoreCase("desc");
                if (words.length > 2 || (words.length == 2 && !desc && !words[1].equalsIgnoreCase("asc"))) {
                    throw badRequest("Invalid orderBy: " + orderBy);
                }
                orders.add(new Order(words[0], desc));
            }
        }
        List<Doc> found = select(collection, null, false, null);
        found.sort(comparator(orders));
        // The page is cut, but no nextPageToken is returned and pageToken is ignored, so unlike
        // with Firestore a client cannot fetch later pages.
        int pageSize = intParam(Http.param(query, "pageSize"));
        JsonArray out = new JsonArray();
        for (Doc d : found) {
            if (pageSize > 0 && out.size() >= pageSize) {
                break;
            }
            out.add(toJson(root, d));
        }
        JsonObject body = new JsonObject();
        body.add("documents", out);
        return body;
    }

    /**
     * Only from, where, orderBy, offset and limit are read: select, startAt and endAt are ignored,
     * though Firestore honours them, and no composite index is ever needed, where Firestore fails
     * a query that lacks one.
     */
    private JsonArray runQuery(String root, String parent, JsonObject body) {
        JsonObject q = object(body.get("structuredQuery"), "structuredQuery");
        JsonElement fromJson = q.get("from");
        if (fromJson == null || !fromJson.isJsonArray() || fromJson.getAsJsonArray().size() != 1) {
            throw badRequest("structuredQuery.from must name exactly one collection");
        }
        JsonObject from = object(fromJson.getAsJsonArray().get(0), "from[0]");
        String collectionId = Http.string(from, "collectionId");
        if (collectionId == null || collectionId.isEmpty() || collectionId.contains("/")) {
            throw badRequest("from[0].collectionId is missing or invalid");
        }
        boolean allDescendants = from.has("allDescendants") && from.get("allDescendants").getAsBoolean();
        JsonObject where = q.has("where") && !q.get("where").isJsonNull() ? object(q.get("where"), "where") : null;

        List<Order> orders = new ArrayList<>();
        if (q.has("orderBy") && q.get("orderBy").isJsonArray()) {
            for (JsonElement e : q.getAsJsonArray("orderBy")) {
                JsonObject o = object(e, "orderBy");
                String direction = Http.string(o, "direction");
                orders.add(new Order(fieldPath(o), "DESCENDING".equals(direction)));
            }
        }

        List<Doc> found = select(parent, collectionId, allDescendants, where);
        found.sort(comparator(orders));
        int offset = q.has("offset") ? intValue(q.get("offset")) : 0;
        int limit = q.has("limit") ? intValue(q.get("limit")) : -1;

        String readTime = now();
        JsonArray out = new JsonArray();
        for (int i = Math.max(offset, 0); i < found.size() && (limit < 0 || out.size() < limit); i++) {
            JsonObject hit = new JsonObject();
            hit.add("document", toJson(root, found.get(i)));
            hit.addProperty("readTime", readTime);
            out.add(hit);
        }
        if (out.size() == 0) {
            JsonObject empty = new JsonObject();
            empty.addProperty("readTime", readTime);
            out.add(empty);
        }
        return out;
    }

    /**
     * Documents directly in a collection. With a collectionId the first argument is the parent
     * (a document path, or "" for the root); without one it is the collection path itself.
     */
    private synchronized List<Doc> select(String base, String collectionId, boolean allDescendants, JsonObject where) {
        String collection = collectionId == null ? base : base.isEmpty() ? collectionId : base + "/" + collectionId;
        String under = base.isEmpty() ? "" : base + "/";
        List<Doc> out = new ArrayList<>();
        for (Doc d : docs.values()) {
            int slash = d.path.lastIndexOf('/');
            String docCollection = d.path.substring(0, slash);
            boolean inScope = allDescendants
                    ? d.path.startsWith(under) && docCollection.substring(docCollection.lastIndexOf('/') + 1).equals(collectionId)
                    : docCollection.equals(collection);
            if (inScope && (where == null || matches(where, d))) {
                out.add(d);
            }
        }
        return out;
    }

    private boolean matches(JsonObject filter, Doc d) {
        if (filter.has("compositeFilter")) {
            JsonObject c = object(filter.get("compositeFilter"), "compositeFilter");
            String op = Http.string(c, "op");
            boolean and = "AND".equals(op);
            if (!and && !"OR".equals(op)) {
                throw badRequest("Unsupported compositeFilter op " + op);
            }
            JsonElement filters = c.get("filters");
            if (filters == null || !filters.isJsonArray()) {
                throw badRequest("compositeFilter.filters must be an array");
            }
            for (JsonElement f : filters.getAsJsonArray()) {
                if (matches(object(f, "filter"), d) != and) {
                    return !and;
                }
            }
            return and;
        }
        if (filter.has("unaryFilter")) {
            JsonObject u = object(filter.get("unaryFilter"), "unaryFilter");
            JsonElement v = lookup(d, fieldPath(u));
            String op = Http.string(u, "op");
            if ("IS_NULL".equals(op)) {
                return Values.rank(v) == Values.NULL;
            }
            if ("IS_NOT_NULL".equals(op)) {
                return Values.rank(v) != Values.NULL;
            }
            throw badRequest("Unsupported unaryFilter op " + op);
        }
        if (filter.has("fieldFilter")) {
            JsonObject f = object(filter.get("fieldFilter"), "fieldFilter");
            JsonElement v = lookup(d, fieldPath(f));
            JsonElement value = f.get("value");
            String op = String.valueOf(Http.string(f, "op"));
            boolean comparable = Values.rank(v) == Values.rank(value);
            int cmp = comparable ? Values.compare(v, value) : 0;
            switch (op) {
                case "EQUAL":
                    return comparable && cmp == 0;
                case "NOT_EQUAL":
                    return Values.rank(v) != Values.NULL && !(comparable && cmp == 0);
                case "LESS_THAN":
                    return comparable && cmp < 0;
                case "LESS_THAN_OR_EQUAL":
                    return comparable && cmp <= 0;
                case "GREATER_THAN":
                    return comparable && cmp > 0;
                case "GREATER_THAN_OR_EQUAL":
                    return comparable && cmp >= 0;
                case "ARRAY_CONTAINS":
                    return Values.contains(Values.arrayValues(v), value);
                case "ARRAY_CONTAINS_ANY":
                    for (JsonElement want : Values.arrayValues(value)) {
                        if (Values.contains(Values.arrayValues(v), want)) {
                            return true;
                        }
                    }
                    return false;
                case "IN":
                    return Values.contains(Values.arrayValues(value), v);
                case "NOT_IN":
                    return Values.rank(v) != Values.NULL && !Values.contains(Values.arrayValues(value), v);
                default:
                    throw badRequest("Unsupported fieldFilter op " + op);
            }
        }
        throw badRequest("Unsupported filter " + filter);
    }

    /** Orders by the given fields (missing/null first when ascending), then by document path. */
    private static Comparator<Doc> comparator(List<Order> orders) {
        return (a, b) -> {
            for (Order o : orders) {
                int c = Values.compare(lookup(a, o.fieldPath), lookup(b, o.fieldPath));
                if (c != 0) {
                    return o.descending ? -c : c;
                }
            }
            return a.path.compareTo(b.path);
        };
    }

    /** A (possibly dotted) field path inside the document's fields; "__name__" is the document. */
    private static JsonElement lookup(Doc d, String fieldPath) {
        if ("__name__".equals(fieldPath)) {
            JsonObject ref = new JsonObject();
            ref.addProperty("referenceValue", d.path);
            return ref;
        }
        JsonObject scope = d.fields;
        JsonElement value = null;
        // The path is split on every dot before backquotes are removed, so a quoted segment
        // holding a dot, such as `a.b`, becomes two segments, unlike Firestore, which reads it as
        // one field name.
        for (String part : fieldPath.split("\\.")) {
            if (scope == null) {
                return null;
            }
            value = scope.get(part.replace("`", ""));
            scope = Values.mapFields(value);
        }
        return value;
    }

    private static String fieldPath(JsonObject holder) {
        String path = Http.string(holder.has("field") ? object(holder.get("field"), "field") : null, "fieldPath");
        if (path == null || path.isEmpty()) {
            throw badRequest("field.fieldPath is missing");
        }
        return path;
    }

    private static JsonObject toJson(String root, Doc d) {
        JsonObject o = new JsonObject();
        o.addProperty("name", root + "/" + d.path);
        o.add("fields", d.fields.deepCopy());
        o.addProperty("createTime", d.createTime);
        o.addProperty("updateTime", d.updateTime);
        return o;
    }

    private static JsonObject object(JsonElement e, String what) {
        if (e == null || !e.isJsonObject()) {
            throw badRequest(what + " must be a JSON object");
        }
        return e.getAsJsonObject();
    }

    private static int intValue(JsonElement e) {
        try {
            JsonElement n = e.isJsonObject() ? e.getAsJsonObject().get("value") : e;
            return n.getAsInt();
        } catch (RuntimeException ex) {
            throw badRequest("Not an integer: " + e);
        }
    }

    private static int intParam(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw badRequest("Not an integer: " + s);
        }
    }

    private static String trim(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }

    private static int segmentCount(String path, boolean mustBeDocument) {
        String[] parts = path.split("/", -1);
        for (String p : parts) {
            if (p.isEmpty()) {
                throw badRequest("Invalid path \"" + path + "\": empty segment");
            }
        }
        if (mustBeDocument && parts.length % 2 != 0) {
            throw badRequest("\"" + path + "\" is not a document path");
        }
        return parts.length;
    }

    private static String now() {
        return TIME.format(Instant.now());
    }

    /** Firestore value JSON: the scalar inside it, type order and comparison. */
    static final class Values {
        static final int NULL = 0;
        private static final String[] TYPES = {"nullValue", "booleanValue", "integerValue|doubleValue", "timestampValue",
                "stringValue", "bytesValue", "referenceValue", "geoPointValue", "arrayValue", "mapValue"};

        private Values() {
        }

        /** Firestore's type order; a missing field, JSON null, {} and nullValue all rank as null. */
        static int rank(JsonElement v) {
            if (v == null || !v.isJsonObject()) {
                return NULL;
            }
            JsonObject o = v.getAsJsonObject();
            for (int i = 1; i < TYPES.length; i++) {
                for (String key : TYPES[i].split("\\|")) {
                    JsonElement inner = o.get(key);
                    if (inner != null) {
                        return inner.isJsonNull() ? NULL : i;
                    }
                }
            }
            return NULL;
        }

        static int compare(JsonElement a, JsonElement b) {
            int ra = rank(a);
            int rb = rank(b);
            if (ra != rb) {
                return Integer.compare(ra, rb);
            }
            if (ra == NULL) {
                return 0;
            }
            JsonObject x = a.getAsJsonObject();
            JsonObject y = b.getAsJsonObject();
            switch (ra) {
                case 1: // booleanValue: a JSON boolean or the string "true"/"false"
                    return Boolean.compare(x.get("booleanValue").getAsBoolean(), y.get("booleanValue").getAsBoolean());
                case 2: // integerValue is a decimal string (or number); doubleValue a number
                    if (x.has("integerValue") && y.has("integerValue")) {
                        return Long.compare(x.get("integerValue").getAsLong(), y.get("integerValue").getAsLong());
                    }
                    // Double.compare puts NaN above every number, while Firestore orders NaN below
                    // all of them.
                    return Double.compare(number(x), number(y));
                case 3: {
                    String s = x.get("timestampValue").getAsString();
                    String t = y.get("timestampValue").getAsString();
                    try {
                        return Instant.parse(s).compareTo(Instant.parse(t));
                    } catch (DateTimeParseException e) {
                        return s.compareTo(t);
                    }
                }
                case 4:
                case 5:
                case 6:
                    // Strings compare by UTF-16 code units here, while Firestore orders them by
                    // their UTF-8 bytes, so characters outside the Basic Multilingual Plane can
                    // sort differently; bytesValue compares as its base64 text, not as the raw
                    // bytes Firestore orders by.
                    return x.get(TYPES[ra]).getAsString().compareTo(y.get(TYPES[ra]).getAsString());
                case 8: {
                    List<JsonElement> p = arrayValues(a);
                    List<JsonElement> q = arrayValues(b);
                    for (int i = 0; i < Math.min(p.size(), q.size()); i++) {
                        int c = compare(p.get(i), q.get(i));
                        if (c != 0) {
                            return c;
                        }
                    }
                    return Integer.compare(p.size(), q.size());
                }
                default:
                    // Geo points and maps compare as serialized JSON text, while Firestore orders
                    // geo points by latitude then longitude, and maps by their keys and values.
                    return Http.GSON.toJson(x).compareTo(Http.GSON.toJson(y));
            }
        }

        private static double number(JsonObject o) {
            return (o.has("integerValue") ? o.get("integerValue") : o.get("doubleValue")).getAsDouble();
        }

        /** The items of an arrayValue ({"arrayValue":{}} has none), or an empty list. */
        static List<JsonElement> arrayValues(JsonElement v) {
            if (rank(v) != 8 || !v.getAsJsonObject().get("arrayValue").isJsonObject()) {
                return Collections.emptyList();
            }
            JsonElement values = v.getAsJsonObject().getAsJsonObject("arrayValue").get("values");
            List<JsonElement> out = new ArrayList<>();
            if (values != null && values.isJsonArray()) {
                values.getAsJsonArray().forEach(out::add);
            }
            return out;
        }

        static boolean contains(List<JsonElement> values, JsonElement v) {
            for (JsonElement e : values) {
                if (rank(e) == rank(v) && compare(e, v) == 0) {
                    return true;
                }
            }
            return false;
        }

        /** The "fields" of a mapValue, or null. */
        static JsonObject mapFields(JsonElement v) {
            if (rank(v) != 9) {
                return null;
            }
            JsonElement map = v.getAsJsonObject().get("mapValue");
            JsonElement fields = map.isJsonObject() ? map.getAsJsonObject().get("fields") : null;
            return fields != null && fields.isJsonObject() ? fields.getAsJsonObject() : new JsonObject();
        }
    }
}
