// Stand-in for the Firebase Firestore SDK class (not served here): one document path; only the members this app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String coll;
    private final String id;

    DocumentReference(FirebaseFirestore db, String coll, String id) {
        this.db = db;
        this.coll = coll;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, coll + "/" + id + "/" + collectionPath);
    }

    /** Replaces the whole document (a bean is mapped through its getters, a Map as is). */
    public Task<Void> set(Object data) {
        // The write lands in memory and the task is already complete on return; Firestore
        // completes it only once the server accepts the write.
        db.write(coll, id, Mapper.toMap(data));
        return Tasks.forResult(null);
    }

    /** Fields may be dotted paths ("es.name"); fails when the document does not exist. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, Mapper.toValue(value));
        if (moreFieldsAndValues.length % 2 != 0) throw new IllegalArgumentException("Fields and values must come in pairs");
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], Mapper.toValue(moreFieldsAndValues[i + 1]));
        }
        if (db.update(coll, id, fields)) return Tasks.forResult(null);
        return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: no document to update: " + coll + "/" + id));
    }

    public Task<Void> delete() {
        db.write(coll, id, null);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.watch(coll, id, () -> new DocumentSnapshot(id, db.read(coll, id)), listener);
    }
}
