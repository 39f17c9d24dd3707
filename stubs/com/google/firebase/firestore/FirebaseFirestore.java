// Stand-in for the Firebase Firestore SDK (not served here): in-memory documents; only the members this app calls.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Runs snapshot-listener callbacks: posts them to the Android main looper. */
    private static final Executor callbackExecutor = r -> new Handler(Looper.getMainLooper()).post(r);

    // collection path ("user_info/UID/children") -> document id -> fields
    private final Map<String, Map<String, Map<String, Object>>> store = new HashMap<>();
    private final List<Watch<?>> watches = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        // No FirebaseApp is needed here; Firestore throws IllegalStateException when the default
        // app was never initialized.
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** Test helper (not in the real SDK): drops all documents and listeners of the shared instance. */
    public static void reset() {
        FirebaseFirestore db = getInstance();
        synchronized (db) {
            for (Watch<?> w : db.watches) w.active = false;
            db.watches.clear();
            db.store.clear();
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Copies of the documents of a collection, by id. */
    synchronized Map<String, Map<String, Object>> readAll(String coll) {
        Map<String, Map<String, Object>> out = new TreeMap<>();
        Map<String, Map<String, Object>> docs = store.get(coll);
        if (docs != null) for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) out.put(e.getKey(), Mapper.copy(e.getValue()));
        return out;
    }

    synchronized Map<String, Object> read(String coll, String id) {
        Map<String, Map<String, Object>> docs = store.get(coll);
        Map<String, Object> data = docs == null ? null : docs.get(id);
        return data == null ? null : Mapper.copy(data);
    }

    /** Replaces (data != null) or deletes (data == null) a document, then notifies listeners. */
    void write(String coll, String id, Map<String, Object> data) {
        synchronized (this) {
            Map<String, Map<String, Object>> docs = store.computeIfAbsent(coll, k -> new HashMap<>());
            if (data == null) docs.remove(id); else docs.put(id, data);
        }
        changed(coll, id);
    }

    /** Sets dotted field paths on an existing document; false when the document is missing. */
    boolean update(String coll, String id, Map<String, Object> fields) {
        synchronized (this) {
            Map<String, Map<String, Object>> docs = store.get(coll);
            Map<String, Object> data = docs == null ? null : docs.get(id);
            if (data == null) return false;
            for (Map.Entry<String, Object> e : fields.entrySet()) Mapper.setPath(data, e.getKey(), e.getValue());
        }
        changed(coll, id);
        return true;
    }

    private void changed(String coll, String id) {
        List<Watch<?>> hit = new ArrayList<>();
        synchronized (this) {
            // Every write in the collection fires each collection listener, even when the query's
            // result is unchanged; Firestore raises no event when the result set and its metadata
            // stay the same.
            for (Watch<?> w : watches) if (w.coll.equals(coll) && (w.id == null || w.id.equals(id))) hit.add(w);
        }
        for (Watch<?> w : hit) w.fire();
    }

    /** Registers a listener on a collection (id == null) or one document, and fires it once straight away. */
    <T> ListenerRegistration watch(String coll, String id, Supplier<T> snapshot, EventListener<T> listener) {
        Watch<T> w = new Watch<>(coll, id, snapshot, listener);
        synchronized (this) {
            watches.add(w);
        }
        w.fire();
        return w;
    }

    private final class Watch<T> implements ListenerRegistration {
        final String coll, id;
        final Supplier<T> snapshot;
        final EventListener<T> listener;
        volatile boolean active = true;

        Watch(String coll, String id, Supplier<T> snapshot, EventListener<T> listener) {
            this.coll = coll;
            this.id = id;
            this.snapshot = snapshot;
            this.listener = listener;
        }

        void fire() {
            T value = snapshot.get(); // taken now, delivered later on the main thread
            callbackExecutor.execute(() -> {
                // The error argument is always null here; Firestore can pass an exception, such as
                // for a denied read, with a null value.
                if (active) listener.onEvent(value, null);
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                watches.remove(this);
            }
        }
    }
}
