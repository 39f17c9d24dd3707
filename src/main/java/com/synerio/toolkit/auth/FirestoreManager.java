/*
 * Mirrors the signed-in user's Firestore data into static fields on PaxisApplication and writes
 * user edits back. startListening attaches real-time snapshot listeners, but only when logged in;
 * each replaces its shared list and then posts a named signal on EventBus. Amends, pax breaks and
 * behaviors depend on a child or vision id, so they are started separately and their lists go out
 * as typed EventBus events rather than static fields. Each registration field holds one listener;
 * listening again removes the old one, and stopListening removes them all. Most paths hang under
 * user_info/{uid}, while tags and prizes are top-level collections.
 */
package com.synerio.toolkit.auth;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.synerio.toolkit.AppLanguage;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.models.AmendModel;
import com.synerio.toolkit.models.BehaviorModel;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.models.NotificationModel;
import com.synerio.toolkit.models.PaxBreakModel;
import com.synerio.toolkit.models.PrizeModel;
import com.synerio.toolkit.models.PrizeTagsModel;
import com.synerio.toolkit.models.TagModel;
import com.synerio.toolkit.models.UserInfoModel;
import com.synerio.toolkit.models.VisionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirestoreManager {
    private static final String TAG = FirestoreManager.class.getSimpleName();

    /**
     * Null until init runs; getInstance returns it unchecked.
     */
    private static FirestoreManager instance;

    /**
     * FirebaseFirestore.getInstance needs the default Firebase app to be initialized before init
     * is called.
     */
    private final FirebaseFirestore firestore;

    /**
     * Registration fields stay null until the matching listen method runs for the first time.
     */
    private ListenerRegistration userInfoListener;
    private ListenerRegistration childrenListener;
    private ListenerRegistration paxBreaksListener;
    private ListenerRegistration publicPrizesListener;
    private ListenerRegistration prizesListener;
    private ListenerRegistration tagsListener;
    private ListenerRegistration amendsListener;
    private ListenerRegistration visionsListener;
    private ListenerRegistration behaviorsListener;
    private ListenerRegistration notificationsListener;
    private ListenerRegistration prizeTagsListener;


    private FirestoreManager() {
        firestore = FirebaseFirestore.getInstance();
    }

    public static void init() {
        if (instance == null) {
            instance = new FirestoreManager();
        }
    }

    public static FirestoreManager getInstance() {
        return instance;
    }

    // Merges the public prizes and the user's own prizes into one list.
    public static void combinePrizes() {
        // A new list is built rather than the old one cleared, so code holding the previous list
        // is not changed under it. Public prizes come first, then the user's own, each in its own
        // sorted order, so the merged list is not sorted as a whole. addAll throws if either
        // source list is null.
        PaxisApplication.favoritePrizes = new ArrayList<PrizeModel>();
        PaxisApplication.favoritePrizes.addAll(PaxisApplication.prizes);
        PaxisApplication.favoritePrizes.addAll(PaxisApplication.prizeHistory);
    }

    /**
     * Removed registrations stay in their fields; a later listen call removes them again before it
     * replaces them.
     */
    public void stopListening() {
        if (userInfoListener != null)
            userInfoListener.remove();
        if (childrenListener != null)
            childrenListener.remove();
        if (paxBreaksListener != null)
            paxBreaksListener.remove();
        if (publicPrizesListener != null)
            publicPrizesListener.remove();
        if (prizesListener != null)
            prizesListener.remove();
        if (tagsListener != null)
            tagsListener.remove();
        if (amendsListener != null)
            amendsListener.remove();
        if (visionsListener != null)
            visionsListener.remove();
        if (behaviorsListener != null)
            behaviorsListener.remove();
        if (notificationsListener != null)
            notificationsListener.remove();
        if (prizeTagsListener != null)
            prizeTagsListener.remove();
    }

    public void saveUserInfo(UserInfoModel userInfo) {
        // The author id and the document id are both the uid, so each user has exactly one
        // user_info document.
        userInfo.setAuthorId(AuthManager.getInstance().getUid());
        // set replaces the whole document. The result is posted as FIREBASE_SET_USER_INFO, with an
        // empty message on success or the exception's localized message on failure.
        firestore.collection("user_info").document(AuthManager.getInstance().getUid()).set(userInfo).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                EventBus.getInstance().postResult("FIREBASE_SET_USER_INFO", true, "");
            } else {
                EventBus.getInstance().postResult("FIREBASE_SET_USER_INFO", false, task.getException().getLocalizedMessage());
            }
        });

        // The display name is also copied to the FirebaseAuth profile as a separate task, so its
        // result arrives under its own name and the two results may come in either order.
        UserProfileChangeRequest.Builder profileUpdates = new UserProfileChangeRequest.Builder();
        profileUpdates.setDisplayName(userInfo.getDisplayName());
        UserProfileChangeRequest profileChangeRequest = profileUpdates.build();

        // getCurrentUser returns null when nobody is signed in, so this call requires a signed-in
        // user.
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(profileChangeRequest).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                EventBus.getInstance().postResult("FIREBASE_UPDATE_USER_PROFILE", true, "");
            } else {
                EventBus.getInstance().postResult("FIREBASE_UPDATE_USER_PROFILE", false, task.getException().getLocalizedMessage());
            }
        });
    }

    private void listenUserInfo() {
        // Removing first keeps only one listener on the document when this runs again.
        if (userInfoListener != null) userInfoListener.remove();
        userInfoListener = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).addSnapshotListener((userInfoSnapshot, e) -> {
            // This is the only listener here that reports a failure on EventBus; the others only
            // log it.
            if (e != null) {
                Log.w(TAG, "user_info Listen failed.", e);
                EventBus.getInstance().postEvent("ON_USER_INFO_FAILURE");
                return;
            }
            // A missing document leaves the previous currentUser in place, yet ON_USER_INFO is
            // still posted.
            if (userInfoSnapshot != null && userInfoSnapshot.exists()) {
                PaxisApplication.currentUser = userInfoSnapshot.toObject(UserInfoModel.class);
            } else {
                Log.d(TAG, "user_info Current data: null");
            }
            EventBus.getInstance().postEvent("ON_USER_INFO");
        });
    }

    /**
     * Only one amends listener exists at a time, so calling this with another childId drops the
     * previous one. An error posts nothing, and an empty result posts an empty list so subscribers
     * can clear old rows.
     */
    public void listenAmends(String childId) {
        if (amendsListener != null) amendsListener.remove();
        // The query keeps the user's own amends under the given child; the title ordering is
        // applied by the server on the raw field and is replaced by the local sort below.
        amendsListener = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("children").document(childId).collection("pax_amends").whereEqualTo("author_id", AuthManager.getInstance().getUid()).orderBy("title").addSnapshotListener((snapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "pax_amends Listen failed.", e);
                return;
            }
            if (snapshot != null && !snapshot.isEmpty()) {
                List<AmendModel> amends = snapshot.toObjects(AmendModel.class);
                // toObjects returns models in document order, so index i pairs each model with its
                // document's id, which the update and delete calls need.
                for (int i = 0; i < snapshot.getDocuments().size(); i++) {
                    amends.get(i).documentId = snapshot.getDocuments().get(i).getId();
                }
                // Sorts by the title for the current app language, ignoring case, so "apple" comes
                // before "Banana" even though the server's ordering on the raw field puts "Banana"
                // first.
                Collections.sort(amends, (a1, a2) -> a1.getTitle(PaxisApplication.getLanguage()).compareToIgnoreCase(a2.getTitle(PaxisApplication.getLanguage())));
                EventBus.getInstance().postAmends(amends);
            } else {
                Log.d(TAG, "pax_amends Current data: null");
                EventBus.getInstance().postAmends(new ArrayList<>());
            }
        });
    }

    /**
     * Follows the same pattern as listenAmends, scoped to a vision: one registration at a time,
     * errors post nothing, and an empty result posts an empty list.
     */
    public void listenBehaviors(String visionId) {
        if (behaviorsListener != null) behaviorsListener.remove();
        behaviorsListener = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("pax_visions").document(visionId).collection("behaviors").whereEqualTo("author_id", AuthManager.getInstance().getUid()).orderBy("text").addSnapshotListener((snapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "behaviors Listen failed.", e);
                return;
            }
            if (snapshot != null && !snapshot.isEmpty()) {
                List<BehaviorModel> behaviors = snapshot.toObjects(BehaviorModel.class);
                for (int i = 0; i < snapshot.getDocuments().size(); i++) {
                    behaviors.get(i).documentId = snapshot.getDocuments().get(i).getId();
                }
                Collections.sort(behaviors, (a1, a2) -> a1.getText(PaxisApplication.getLanguage()).compareToIgnoreCase(a2.getText(PaxisApplication.getLanguage())));
                EventBus.getInstance().postBehaviors(behaviors);
            } else {
                Log.d(TAG, "behaviors Current data: null");
                EventBus.getInstance().postBehaviors(new ArrayList<>());
            }
        });
    }

    public void startListening() {
        // Nothing is attached when logged out. Amends, pax breaks and behaviors are not started
        // here, because each needs an id from the caller.
        if (AuthManager.getInstance().isLoggedIn()) {
            listenUserInfo();
            listenChildren();
            listenPublicPrizes();
            listenPrizes();
            listenTags();
            listenVisions();
            listenNotifications();
            listenPrizeTags();
        }
    }

    private void listenNotifications() {
        if (notificationsListener != null) notificationsListener.remove();
        // Notifications are neither ordered nor given document ids.
        notificationsListener = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("notifications").whereEqualTo("author_id", AuthManager.getInstance().getUid()).addSnapshotListener((snapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "notifications Listen failed.", e);
                return;
            }
            if (snapshot != null && !snapshot.isEmpty()) {
                PaxisApplication.notifications = snapshot.toObjects(NotificationModel.class);
            } else {
                Log.d(TAG, "notifications Current data: null");
                PaxisApplication.notifications = new ArrayList<NotificationModel>();
            }
            EventBus.getInstance().postEvent("ON_NOTIFICATIONS");
        });
    }

    private void listenChildren() {
        if (childrenListener != null) childrenListener.remove();
        // Ordering is by last name, then first name, on the server; no local sort follows, so the
        // list keeps that stored-field order.
        childrenListener = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("children").whereEqualTo("author_id", AuthManager.getInstance().getUid()).orderBy("ChildLastName").orderBy("ChildName").addSnapshotListener((snapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "children Listen failed.", e);
                return;
            }
            if (snapshot != null && !snapshot.isEmpty()) {
                // The shared list is replaced first and its ids filled in before ON_CHILDREN is
                // posted, so subscribers read a complete list.
                PaxisApplication.children = snapshot.toObjects(ChildModel.class);
                for (int i = 0; i < snapshot.getDocuments().size(); i++) {
                    PaxisApplication.children.get(i).documentId = snapshot.getDocuments().get(i).getId();
                }
            } else {
                Log.d(TAG, "children Current data: null");
                PaxisApplication.children = new ArrayList<ChildModel>();
            }
            EventBus.getInstance().postEvent("ON_CHILDREN");
        });
    }

    private void listenPrizeTags() {
        if (prizeTagsListener != null) prizeTagsListener.remove();
        // Prize tags keep the server's ordering on name and are not sorted again locally.
        prizeTagsListener = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("prize_tags").whereEqualTo("author_id", AuthManager.getInstance().getUid()).orderBy("name").addSnapshotListener((snapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "prize_tags Listen failed.", e);
                return;
            }
            if (snapshot != null && !snapshot.isEmpty()) {
                PaxisApplication.prizeTags = snapshot.toObjects(PrizeTagsModel.class);
                for (int i = 0; i < snapshot.getDocuments().size(); i++) {
                    PaxisApplication.prizeTags.get(i).documentId = snapshot.getDocuments().get(i).getId();
                }
            } else {
                Log.d(TAG, "prize_tags Current data: null");
                PaxisApplication.prizeTags = new ArrayList<PrizeTagsModel>();
            }
            EventBus.getInstance().postEvent("ON_PRIZE_TAGS");
        });
    }


    private void listenVisions() {
        if (visionsListener != null) visionsListener.remove();
        // The server orders by the raw name field, then the local sort below reorders by the name
        // for the current language.
        visionsListener = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("pax_visions").whereEqualTo("author_id", AuthManager.getInstance().getUid()).orderBy("name").addSnapshotListener((snapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "pax_visions Listen failed.", e);
                return;
            }
            if (snapshot != null && !snapshot.isEmpty()) {
                PaxisApplication.visions = snapshot.toObjects(VisionModel.class);
                for (int i = 0; i < snapshot.getDocuments().size(); i++) {
                    PaxisApplication.visions.get(i).documentId = snapshot.getDocuments().get(i).getId();
                }
                Collections.sort(PaxisApplication.visions, (a1, a2) -> a1.getName(PaxisApplication.getLanguage()).compareToIgnoreCase(a2.getName(PaxisApplication.getLanguage())));
            } else {
                Log.d(TAG, "pax_visions Current data: null");
                PaxisApplication.visions = new ArrayList<VisionModel>();
            }
            EventBus.getInstance().postEvent("ON_VISIONS");
        });
    }

    public void listenPaxBreaks(String childId) {
        if (paxBreaksListener != null) paxBreaksListener.remove();
        // Follows the same pattern as listenAmends for the child's pax_breaks collection: one
        // registration at a time, errors post nothing, and an empty result posts an empty list.
        paxBreaksListener = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("children").document(childId).collection("pax_breaks").whereEqualTo("author_id", AuthManager.getInstance().getUid()).orderBy("title").addSnapshotListener((snapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "pax_breaks Listen failed.", e);
                return;
            }
            if (snapshot != null && !snapshot.isEmpty()) {
                List<PaxBreakModel> paxBreaks = snapshot.toObjects(PaxBreakModel.class);
                for (int i = 0; i < snapshot.getDocuments().size(); i++) {
                    paxBreaks.get(i).documentId = snapshot.getDocuments().get(i).getId();
                }
                Collections.sort(paxBreaks, (a1, a2) -> a1.getTitle(PaxisApplication.getLanguage()).compareToIgnoreCase(a2.getTitle(PaxisApplication.getLanguage())));
                EventBus.getInstance().postPaxBreaks(paxBreaks);
            } else {
                Log.d(TAG, "pax_breaks Current data: null");
                EventBus.getInstance().postPaxBreaks(new ArrayList<PaxBreakModel>());
            }
        });
    }

    private void listenTags() {
        if (tagsListener != null) tagsListener.remove();
        // Tags are a global collection shared by all users, ordered by position, with no author
        // filter and no document ids.
        tagsListener = firestore.collection("tags").orderBy("position").addSnapshotListener((snapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "tags Listen failed.", e);
                return;
            }
            if (snapshot != null && !snapshot.isEmpty()) {
                PaxisApplication.tags = snapshot.toObjects(TagModel.class);

            } else {
                Log.d(TAG, "tags Current data: null");
                PaxisApplication.tags = new ArrayList<TagModel>();
            }
            EventBus.getInstance().postEvent("ON_TAGS");
        });
    }

    private void listenPrizes() {
        if (prizesListener != null) prizesListener.remove();
        // The user's own prizes sit in the top-level prizes collection and are told apart only by
        // author_id.
        prizesListener = firestore.collection("prizes").whereEqualTo("author_id", AuthManager.getInstance().getUid()).orderBy("Name").addSnapshotListener((snapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "prizes Listen failed.", e);
                return;
            }
            if (snapshot != null && !snapshot.isEmpty()) {
                PaxisApplication.prizeHistory = snapshot.toObjects(PrizeModel.class);
                for (int i = 0; i < snapshot.getDocuments().size(); i++) {
                    PaxisApplication.prizeHistory.get(i).documentId = snapshot.getDocuments().get(i).getId();
                }
            } else {
                Log.d(TAG, "prizes Current data: null");
                PaxisApplication.prizeHistory = new ArrayList<PrizeModel>();
            }
            // Sorting runs after either branch; an empty list sorts to itself.
            Collections.sort(PaxisApplication.prizeHistory, (a1, a2) -> a1.getName(PaxisApplication.getLanguage()).compareToIgnoreCase(a2.getName(PaxisApplication.getLanguage())));
            // Both prize listeners rebuild favoritePrizes and post the same ON_PRIZES signal, so a
            // subscriber cannot tell which source changed.
            combinePrizes();
            EventBus.getInstance().postEvent("ON_PRIZES");

        });
    }

    private void listenPublicPrizes() {
        if (publicPrizesListener != null) publicPrizesListener.remove();
        // In Firestore, an equality test on null matches documents whose author_id is stored as
        // null; documents without the field are not matched.
        publicPrizesListener = firestore.collection("prizes").whereEqualTo("author_id", null).orderBy("Name").addSnapshotListener((snapshot, e) -> {
            if (e != null) {
                Log.w(TAG, "prizes Listen failed.", e);
                return;
            }
            if (snapshot != null && !snapshot.isEmpty()) {
                PaxisApplication.prizes = snapshot.toObjects(PrizeModel.class);
                for (int i = 0; i < snapshot.getDocuments().size(); i++) {
                    PaxisApplication.prizes.get(i).documentId = snapshot.getDocuments().get(i).getId();
                }
            } else {
                Log.d(TAG, "prizes Current data: null");
                PaxisApplication.prizes = new ArrayList<PrizeModel>();
            }
            Collections.sort(PaxisApplication.prizes, (a1, a2) -> a1.getName(PaxisApplication.getLanguage()).compareToIgnoreCase(a2.getName(PaxisApplication.getLanguage())));
            combinePrizes();
            EventBus.getInstance().postEvent("ON_PRIZES");
        });
    }

    // Updates the child with the same GUID if one exists, otherwise adds it.
    public void saveChild(ChildModel childModel) {
        // An empty author id is replaced by the uid; a null author id makes length() throw before
        // anything is written.
        if (childModel.getAuthorId().length() == 0) {
            childModel.setAuthorId(AuthManager.getInstance().getUid());
        }
        DocumentReference userInfoRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid());
        // Looks up the GUID among the user's own children. A failed lookup writes nothing, so no
        // second document is made for a child that exists. Only the first match is overwritten,
        // and set replaces all of its fields.
        userInfoRef.collection("children").whereEqualTo("author_id", AuthManager.getInstance().getUid()).whereEqualTo("GUID", childModel.getGUID()).limit(1).get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && !task.getResult().isEmpty()) {
                Log.d(TAG, "updateChild: Update");
                // document(...).set writes to the id of the first match, so the stored document id
                // is kept while its contents are replaced.
                userInfoRef.collection("children").document(task.getResult().getDocuments().get(0).getId()).set(childModel);
            } else if (task.isSuccessful()) {
                Log.d(TAG, "updateChild: Add");
                // add lets Firestore choose the document id; with no completion listener, a failed
                // write is not reported.
                userInfoRef.collection("children").add(childModel);
            }
        });
    }

    /**
     * documentId must already be set, normally from the amends listener, since document(null)
     * throws; set replaces every field of the stored amend.
     */
    public void updateAmend(String parentId, AmendModel amend) {
        DocumentReference amendDocRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("children").document(parentId).collection("pax_amends").document(amend.documentId);
        amendDocRef.set(amend);
    }


    /**
     * parentId here is a vision id, not a child id; the new behavior gets an id chosen by
     * Firestore.
     */
    public void addBehavior(String parentId, String text, String type, AppLanguage language) {
        BehaviorModel newBehavior = new BehaviorModel(AuthManager.getInstance().getUid(), text, type, language);

        CollectionReference behaviorRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("pax_visions").document(parentId).collection("behaviors");
        behaviorRef.add(newBehavior);
    }


    /**
     * Like updateAmend, this needs the documentId filled in by the pax breaks listener and
     * replaces the whole document.
     */
    public void updatePaxBreak(String parentId, PaxBreakModel paxBreak) {
        DocumentReference paxBreakDocRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("children").document(parentId).collection("pax_breaks").document(paxBreak.documentId);
        paxBreakDocRef.set(paxBreak);
    }

    /**
     * The model is built with the uid as author, which the amends listener filters on, so the new
     * amend appears in the next snapshot.
     */
    public void addAmend(String parentId, String title, String body, boolean hidden, AppLanguage language) {
        AmendModel amendDocument = new AmendModel(AuthManager.getInstance().getUid(), title, body, hidden, language);

        CollectionReference amendRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("children").document(parentId).collection("pax_amends");
        amendRef.add(amendDocument);
    }

    /**
     * The document id is passed separately because the model's documentId is not read here.
     */
    public void updatePrizeTag(String documentId, PrizeTagsModel tag) {
        DocumentReference prizeTagDocRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("prize_tags").document(documentId);
        prizeTagDocRef.set(tag);
    }


    public void addPaxBreak(String parentId, String title, String body, boolean hidden, AppLanguage language) {
        PaxBreakModel paxBreakDocument = new PaxBreakModel(AuthManager.getInstance().getUid(), title, body, hidden, language);

        CollectionReference paxBreakRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("children").document(parentId).collection("pax_breaks");
        paxBreakRef.add(paxBreakDocument);
    }

    /**
     * The uid is set as the author, which listenVisions filters on.
     */
    public void addVision(String name, AppLanguage lang) {
        VisionModel newVision = new VisionModel(AuthManager.getInstance().getUid(), name, lang);

        CollectionReference visionRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("pax_visions");
        visionRef.add(newVision);
    }

    /**
     * No author id is set here, and listenPrizeTags filters on author_id equal to the uid, so a
     * tag shows up only if the caller already set that field.
     */
    public void addPrizeTag(PrizeTagsModel tag) {
        CollectionReference prizeTagsRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("prize_tags");
        prizeTagsRef.add(tag);
    }


    /**
     * A null documentId adds a new prize with an id chosen by Firestore; otherwise set overwrites
     * that prize. Which listener sees it depends on author_id: the uid for the user's prizes, null
     * for public ones.
     */
    public void savePrize(PrizeModel prizeModel) {
        CollectionReference prizeRef = firestore.collection("prizes");
        if (prizeModel.documentId == null) {
            prizeRef.add(prizeModel);
        } else {
            DocumentReference prizeDocRef = firestore.collection("prizes").document(prizeModel.documentId);
            prizeDocRef.set(prizeModel);
        }
    }

    /**
     * Deletes are sent without completion handling, so failures are not reported.
     */
    public void deleteBehavior(String visionId, String documentId) {
        DocumentReference behaviorRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("pax_visions").document(visionId).collection("behaviors").document(documentId);
        behaviorRef.delete();
    }

    /**
     * Deleting a child document does not delete its pax_amends or pax_breaks subcollections in
     * Firestore.
     */
    public void deleteChild(String documentId) {
        DocumentReference childrenRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("children").document(documentId);
        childrenRef.delete();
    }

    public void deleteAmend(String childId, String documentId) {
        DocumentReference amendRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("children").document(childId).collection("pax_amends").document(documentId);
        amendRef.delete();
    }

    public void deletePaxBreak(String childId, String documentId) {
        DocumentReference paxBreakRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("children").document(childId).collection("pax_breaks").document(documentId);
        paxBreakRef.delete();
    }

    /**
     * As with children, the vision's behaviors subcollection is not removed with it.
     */
    public void deleteVision(String documentId) {
        DocumentReference vision = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("pax_visions").document(documentId);
        vision.delete();
    }

    public void deletePrizeTag(String documentId) {
        DocumentReference tagRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid()).collection("prize_tags").document(documentId);
        tagRef.delete();
    }

    public void updateVisionName(String documentId, String title, AppLanguage lang) {
        DocumentReference userInfoRef = firestore.collection("user_info").document(AuthManager.getInstance().getUid());
        // update fails if the document does not exist. For Spanish, the base name and the nested
        // es.name field are both set, as two separate writes that are not applied together.
        userInfoRef.collection("pax_visions").document(documentId).update("name", title);
        if (lang == AppLanguage.ES)
            userInfoRef.collection("pax_visions").document(documentId).update("es.name", title);
    }

}
