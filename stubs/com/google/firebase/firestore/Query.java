// Stand-in for the Firebase Firestore SDK class (not served here): equality filters, ascending orderBy, limit over in-memory documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseFirestore db;
    final String path; // collection path
    private final List<Object[]> filters; // {field, value}
    private final List<String> orders;
    private final long limit;

    Query(FirebaseFirestore db, String path) {
        this(db, path, new ArrayList<>(), new ArrayList<>(), Long.MAX_VALUE);
    }

    private Query(FirebaseFirestore db, String path, List<Object[]> filters, List<String> orders, long limit) {
        this.db = db;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    /** A null value matches a stored null or a missing field. */
    public Query whereEqualTo(String field, Object value) {
        // Here a null also matches documents lacking the field; Firestore's equality filter never
        // matches a missing field.
        List<Object[]> f = new ArrayList<>(filters);
        f.add(new Object[]{field, Mapper.toValue(value)});
        return new Query(db, path, f, orders, limit);
    }

    /** Ascending; nulls (and missing fields) first; ties fall back to the document id. */
    public Query orderBy(String field) {
        // Firestore drops documents lacking the ordered field; here they stay and sort first.
        List<String> o = new ArrayList<>(orders);
        o.add(field);
        return new Query(db, path, filters, o, limit);
    }

    public Query limit(long limit) {
        // Zero or negative limits give empty results here; Firestore rejects them with
        // IllegalArgumentException.
        return new Query(db, path, filters, orders, limit);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.watch(path, null, this::run, listener);
    }

    QuerySnapshot run() {
        List<Map.Entry<String, Map<String, Object>>> hits = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : db.readAll(path).entrySet()) {
            boolean ok = true;
            for (Object[] f : filters) {
                Object stored = Mapper.getPath(e.getValue(), (String) f[0]);
                ok &= f[1] == null ? stored == null : stored != null && Mapper.compare(stored, f[1]) == 0;
            }
            if (ok) hits.add(e);
        }
        Comparator<Map.Entry<String, Map<String, Object>>> byFields = (a, b) -> {
            for (String field : orders) {
                int c = Mapper.compare(Mapper.getPath(a.getValue(), field), Mapper.getPath(b.getValue(), field));
                if (c != 0) return c;
            }
            return a.getKey().compareTo(b.getKey());
        };
        Collections.sort(hits, byFields);
        List<DocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : hits) {
            if (docs.size() >= limit) break;
            docs.add(new DocumentSnapshot(e.getKey(), e.getValue()));
        }
        return new QuerySnapshot(docs);
    }
}
