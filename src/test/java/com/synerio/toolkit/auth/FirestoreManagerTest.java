/*
 * Drives FirestoreManager and BackendRouter with the Firebase branch forced on, after a fresh app
 * and a sign-up in setUp. Writes go through BackendRouter. Results come back either as the static
 * lists on PaxisApplication or as EventBus posts, and the tests check the sort order of each list
 * and how each list follows later writes. Every write and snapshot is delivered on the main
 * looper, so a test idles it after each batch of writes before asserting. The shared helpers
 * useFirebase, idle and names are also used by AuthManagerFirebaseTest.
 */
package com.synerio.toolkit.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.synerio.toolkit.AppLanguage;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.models.AmendModel;
import com.synerio.toolkit.models.BehaviorModel;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.models.PaxBreakModel;
import com.synerio.toolkit.models.PrizeModel;
import com.synerio.toolkit.models.PrizeTagsModel;
import com.synerio.toolkit.models.UserInfoModel;
import com.synerio.toolkit.models.VisionModel;
import com.synerio.toolkit.support.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import io.reactivex.disposables.CompositeDisposable;

/** The SDK path (FirestoreManager through BackendRouter) on the Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FirestoreManagerTest {
    private static final AppLanguage EN = AppLanguage.EN;
    /**
     * Holds every EventBus subscription a test makes; tearDown disposes them so no callback keeps
     * adding to lists after its test ends.
     */
    private final CompositeDisposable subs = new CompositeDisposable();
    /**
     * Names of the events fired, in arrival order, possibly with repeats; the tests only check
     * containment.
     */
    private final List<String> events = new ArrayList<>();
    private String uid;

    /** Robolectric has no Play services (and no shadow for them), so the Firebase branch is switched on by hand. */
    static void useFirebase() throws Exception {
        // The field is looked up by name; if the private field in AuthManager is renamed, this
        // throws NoSuchFieldException and every test that calls it fails in setup.
        Field field = AuthManager.class.getDeclaredField("useFirebase");
        field.setAccessible(true);
        field.setBoolean(AuthManager.getInstance(), true);
    }

    static void idle() {
        // idle() runs what is due now without moving the clock, so work posted with a delay stays
        // queued.
        shadowOf(Looper.getMainLooper()).idle(); // stand-in snapshots and Task listeners are posted there
    }

    /**
     * Maps the list in its own order, so an assertion on the result checks both the contents and
     * the sort; an empty list gives an empty list.
     */
    static <T> List<String> names(List<T> list, Function<T, String> name) {
        List<String> out = new ArrayList<>();
        for (T item : list) out.add(name.apply(item));
        return out;
    }

    @Before
    public void setUp() throws Exception {
        // Order matters: the Firebase branch must be on before signUp so that the account is made
        // there, and the uid is read only after signUp.
        TestApp.fresh();
        useFirebase();
        TestApp.signUp("ann@example.com", "secret1");
        uid = AuthManager.getInstance().getUid();
        // Subscribed after the sign-up, so only events raised later by the test body are recorded.
        for (String name : new String[]{"ON_USER_INFO", "ON_CHILDREN", "ON_PRIZES", "ON_TAGS", "ON_VISIONS", "ON_NOTIFICATIONS", "ON_PRIZE_TAGS"}) {
            subs.add(EventBus.getInstance().subscribeEvent(name, () -> events.add(name)));
        }
    }

    @After
    public void tearDown() {
        subs.dispose();
    }

    @Test
    public void startListeningFillsTheListsInEachListenersOrder() {
        // Children are shown as "first last" and come back sorted by last name, then first name:
        // the two Adams come first, "Al" before "Bob", then "Ann Zed".
        BackendRouter.updateChild(new ChildModel("", "Zed", "Ann", null));
        BackendRouter.updateChild(new ChildModel("", "Adams", "Bob", null));
        BackendRouter.updateChild(new ChildModel("", "Adams", "Al", null));
        BackendRouter.addPaxVision("Zeta", EN);
        BackendRouter.addPaxVision("alpha", EN);
        // Prizes with a null author fill the shared prizes list; "mine" is authored by the
        // signed-in user and "theirs" by another account.
        BackendRouter.addUpdatePrize(new PrizeModel(null, "", "Zebra", "", EN));
        BackendRouter.addUpdatePrize(new PrizeModel(null, "", "apple", "", EN));
        BackendRouter.addUpdatePrize(new PrizeModel(uid, "", "mine", "", EN));
        BackendRouter.addUpdatePrize(new PrizeModel("someone-else", "", "theirs", "", EN));
        // Idling before startListening lets every write land, so the listeners' first snapshots
        // already hold all of them.
        idle();

        FirestoreManager.getInstance().startListening();
        idle();

        assertEquals(Arrays.asList("Al Adams", "Bob Adams", "Ann Zed"), names(PaxisApplication.children, ChildModel::getName));
        // the query orders "Zeta" before "alpha"; the app re-sorts ignoring case
        assertEquals(Arrays.asList("alpha", "Zeta"), names(PaxisApplication.visions, v -> v.getName(EN)));
        // Only the null-author prizes appear, sorted ignoring case; "theirs" appears in neither
        // list.
        assertEquals(Arrays.asList("apple", "Zebra"), names(PaxisApplication.prizes, p -> p.getName(EN)));
        // The favourites hold the shared prizes in sorted order, followed by the user's own
        // "mine".
        assertEquals(Arrays.asList("apple", "Zebra", "mine"), names(PaxisApplication.favoritePrizes, p -> p.getName(EN)));
        // containsAll is used because the order and number of these events is not fixed.
        assertTrue(events.containsAll(Arrays.asList("ON_USER_INFO", "ON_CHILDREN", "ON_PRIZES", "ON_TAGS", "ON_VISIONS", "ON_NOTIFICATIONS", "ON_PRIZE_TAGS")));
    }

    @Test
    public void amendsBreaksAndBehaviorsArePostedSortedAndFollowEachWrite() {
        List<List<AmendModel>> amends = new ArrayList<>();
        List<List<PaxBreakModel>> breaks = new ArrayList<>();
        List<List<BehaviorModel>> behaviors = new ArrayList<>();
        subs.add(EventBus.getInstance().subscribeAmends(amends::add));
        subs.add(EventBus.getInstance().subscribePaxBreaks(breaks::add));
        subs.add(EventBus.getInstance().subscribeBehaviors(behaviors::add));
        // Each listener posts a full sorted list on every change; the first post, after the idle
        // below, is the empty starting list.
        FirestoreManager.getInstance().listenAmends("kid");
        FirestoreManager.getInstance().listenPaxBreaks("kid");
        FirestoreManager.getInstance().listenBehaviors("vision");
        idle();
        assertTrue(amends.get(0).isEmpty() && breaks.get(0).isEmpty() && behaviors.get(0).isEmpty());

        BackendRouter.addPaxAmend("kid", "Beta", "b", false, EN);
        BackendRouter.addPaxAmend("kid", "alpha", "a", false, EN);
        BackendRouter.addPaxBreak("kid", "Beta", "b", false, EN);
        BackendRouter.addPaxBreak("kid", "alpha", "a", false, EN);
        BackendRouter.addBehavior("vision", "Beta", BehaviorModel.TYPE_PAX, EN);
        BackendRouter.addBehavior("vision", "alpha", BehaviorModel.TYPE_SPLEEM, EN);
        idle();
        // Several posts may arrive during one idle, so only the last one is taken as the state
        // after all the writes.
        List<AmendModel> lastAmends = amends.get(amends.size() - 1);
        List<PaxBreakModel> lastBreaks = breaks.get(breaks.size() - 1);
        List<BehaviorModel> lastBehaviors = behaviors.get(behaviors.size() - 1);
        // "alpha" before "Beta" shows the sort ignores case, since plain String order would put
        // "Beta" first.
        assertEquals(Arrays.asList("alpha", "Beta"), names(lastAmends, a -> a.getTitle(EN)));
        assertEquals(Arrays.asList("alpha", "Beta"), names(lastBreaks, b -> b.getTitle(EN)));
        assertEquals(Arrays.asList("alpha", "Beta"), names(lastBehaviors, b -> b.getText(EN)));

        // Renaming "alpha" to "gamma" moves it behind "Beta", so the expected order after the
        // update is "Beta", "gamma".
        lastAmends.get(0).setTitle("gamma", EN);
        BackendRouter.updatePaxAmend("kid", lastAmends.get(0));
        lastBreaks.get(0).setTitle("gamma", EN);
        BackendRouter.updatePaxBreak("kid", lastBreaks.get(0));
        idle();
        assertEquals(Arrays.asList("Beta", "gamma"), names(amends.get(amends.size() - 1), a -> a.getTitle(EN)));
        assertEquals(Arrays.asList("Beta", "gamma"), names(breaks.get(breaks.size() - 1), b -> b.getTitle(EN)));

        // Index 1 of the lists saved earlier is still the "Beta" item for each kind, so deleting
        // it leaves "gamma" for amends and breaks and "alpha" for behaviors.
        BackendRouter.deletePaxAmend("kid", lastAmends.get(1).documentId);
        BackendRouter.deletePaxBreak("kid", lastBreaks.get(1).documentId);
        BackendRouter.deleteBehavior("vision", lastBehaviors.get(1).documentId);
        idle();
        assertEquals(Arrays.asList("gamma"), names(amends.get(amends.size() - 1), a -> a.getTitle(EN)));
        assertEquals(Arrays.asList("gamma"), names(breaks.get(breaks.size() - 1), b -> b.getTitle(EN)));
        assertEquals(Arrays.asList("alpha"), names(behaviors.get(behaviors.size() - 1), b -> b.getText(EN)));
    }

    @Test
    public void childrenVisionsPrizesAndPrizeTagsFollowEachWrite() {
        // Unlike the first test, listening starts before the writes, so the lists follow each
        // write as it lands.
        FirestoreManager.getInstance().startListening();
        BackendRouter.updateChild(new ChildModel("", "Lee", "Kim", null));
        BackendRouter.addPaxVision("old", EN);
        BackendRouter.addUpdatePrize(new PrizeModel(uid, "", "prize", "", EN));
        BackendRouter.addPrizeTags(new PrizeTagsModel("tag"));
        idle();
        ChildModel child = PaxisApplication.children.get(0);
        VisionModel vision = PaxisApplication.visions.get(0);
        // A prize authored by the user shows up in prizeHistory, which is where the rename is
        // checked.
        PrizeModel prize = PaxisApplication.prizeHistory.get(0);
        PrizeTagsModel tag = PaxisApplication.prizeTags.get(0);

        // saveChild: the same GUID updates that child, another GUID adds one
        BackendRouter.updateChild(new ChildModel("", child.getGUID(), "Lee", "Kimberly", null));
        // The vision is renamed in Spanish first; the idle below applies this before the English
        // rename, so the later English update must leave es.name in place.
        BackendRouter.updatePaxVision(vision.documentId, "nuevo", AppLanguage.ES);
        prize.setName("won", EN);
        BackendRouter.addUpdatePrize(prize);
        tag.setName("renamed");
        BackendRouter.updatePrizeTags(tag.documentId, tag);
        idle();
        // "Abe" sorts before "Lee", so the new child takes index 0, and the updated child, still
        // holding its original documentId, moves to index 1.
        BackendRouter.updateChild(new ChildModel("", "Abe", "Sam", null));
        BackendRouter.updatePaxVision(vision.documentId, "new", EN);
        idle();
        assertEquals(Arrays.asList("Sam Abe", "Kimberly Lee"), names(PaxisApplication.children, ChildModel::getName));
        assertEquals(child.documentId, PaxisApplication.children.get(1).documentId);
        assertEquals("new", PaxisApplication.visions.get(0).getName(EN));
        assertEquals("nuevo", PaxisApplication.visions.get(0).getName(AppLanguage.ES)); // es.name kept from the Spanish rename
        assertEquals(Arrays.asList("won"), names(PaxisApplication.prizeHistory, p -> p.getName(EN)));
        assertEquals(Arrays.asList("renamed"), names(PaxisApplication.prizeTags, PrizeTagsModel::getName));

        // Deletes go by documentId; the prize is not deleted, so only children, visions and tags
        // are checked afterwards.
        BackendRouter.deleteChild(child.documentId);
        BackendRouter.deletePaxVision(vision.documentId);
        BackendRouter.deletePrizeTags(tag.documentId);
        idle();
        assertEquals(Arrays.asList("Sam Abe"), names(PaxisApplication.children, ChildModel::getName));
        assertTrue(PaxisApplication.visions.isEmpty() && PaxisApplication.prizeTags.isEmpty());
    }

    @Test
    public void saveUserInfoPostsBothResults() {
        List<String> results = new ArrayList<>();
        // Both results are keyed by name and report (ok, message); only ok is recorded.
        subs.add(EventBus.getInstance().subscribeResult("FIREBASE_SET_USER_INFO", (ok, message) -> results.add("user_info " + ok)));
        subs.add(EventBus.getInstance().subscribeResult("FIREBASE_UPDATE_USER_PROFILE", (ok, message) -> results.add("profile " + ok)));
        FirestoreManager.getInstance().startListening();
        UserInfoModel info = new UserInfoModel();
        info.setFirstName("Ann");
        info.setLastName("Lee");
        BackendRouter.saveUserInfo(info);
        idle();
        // Checks both writes reported success, in whatever order they arrived.
        assertTrue(results.containsAll(Arrays.asList("user_info true", "profile true")));
        assertEquals("Ann", PaxisApplication.currentUser.getFirstName());
        // The author id is never set on the model here, so it comes from the signed-in account
        // when the info is saved.
        assertEquals(uid, PaxisApplication.currentUser.getAuthorId());
        // The auth profile's display name is built as "first last" from the saved info.
        assertEquals("Ann Lee", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }
}
