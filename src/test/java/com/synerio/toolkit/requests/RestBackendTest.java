/*
 * Runs the REST path of sign-up, sign-in and data writes against LocalServer, and checks the
 * results in PaxisApplication's static lists and in EventBus events. A subscription made in setUp
 * copies every event into events, and tearDown disposes it. The helpers clear that list, run a
 * write, then wait for the event its follow-up read posts, so a test sees only events its own call
 * caused. Each test signs up a new random email, so accounts never clash. tearDown also resets the
 * default time zone that one test changes.
 */
package com.synerio.toolkit.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.synerio.toolkit.AppLanguage;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.RemoteDataStore;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.models.AmendModel;
import com.synerio.toolkit.models.BehaviorModel;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.models.PaxBreakModel;
import com.synerio.toolkit.models.PrizeModel;
import com.synerio.toolkit.models.PrizeTagsModel;
import com.synerio.toolkit.models.TagModel;
import com.synerio.toolkit.models.UserInfoModel;
import com.synerio.toolkit.models.VisionModel;
import com.synerio.toolkit.requests.noPlayService.FirebaseREST_APIService;
import com.synerio.toolkit.support.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import io.reactivex.disposables.Disposable;
import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The REST backend (AuthManager's REST branch, AuthClient, FirebaseREST_APIService) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RestBackendTest {
    private static final AppLanguage EN = AppLanguage.EN;
    /**
     * Events arrive on other threads while the test thread filters and counts the list, hence a
     * copy-on-write list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Disposable subscription;
    private PaxisApplication app;
    private FirebaseREST_APIService rest;

    /**
     * One listener serves both sign-in and password reset. Every error text collapses to "error",
     * and volatile lets the waiting thread see a value written on the callback thread.
     */
    private static final class Result implements AuthManager.AuthListener, AuthManager.PasswordResetListener {
        volatile String value;
        public void onSuccess() { value = "ok"; }
        public void onError(String error) { value = "error"; }
    }

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
        rest = FirebaseREST_APIService.getInstance();
        subscription = EventBus.getInstance().events().subscribe(events::add);
    }

    @After
    public void tearDown() {
        subscription.dispose();
        // A null default restores the zone the JVM started with.
        TimeZone.setDefault(null);
    }

    private static String run(Consumer<Result> call) throws InterruptedException {
        Result r = new Result();
        call.accept(r);
        TestApp.waitFor(() -> r.value != null);
        return r.value;
    }

    private static String signUp(String email) throws InterruptedException {
        assertEquals("ok", run(r -> AuthManager.getInstance().signUp(email, "secret1", r)));
        // Read after the success, so it is the uid of the account just made.
        return AuthManager.getInstance().getUid();
    }

    private static String newEmail() {
        // A random address, so no run or test ever meets an account made earlier.
        return UUID.randomUUID() + "@example.com";
    }

    /** Runs a write and returns the list in the count-th list event after it (its follow-up read). */
    private <E, L> L nextList(Class<E> type, Function<E, L> list, int count, Runnable write) throws InterruptedException {
        // Cleared first, so stale events from earlier calls cannot meet the count.
        events.clear();
        write.run();
        TestApp.waitFor(() -> events.stream().filter(type::isInstance).count() >= count);
        // With count 2, the first matching event is skipped and the second one's list is returned;
        // getBehaviors needs this because it posts the offline copy before the server's list.
        return list.apply(type.cast(events.stream().filter(type::isInstance).skip(count - 1).findFirst().get()));
    }

    private static <T> List<String> map(List<T> list, Function<T, String> f) {
        return list.stream().map(f).collect(Collectors.toList());
    }

    /** Runs a write and waits for the event its follow-up read posts. */
    private void write(String event, Runnable write) throws InterruptedException {
        events.clear();
        write.run();
        TestApp.waitFor(() -> events.contains(event));
    }

    private String addChild(String name) throws InterruptedException {
        // The id is read back from this same object after the write, which relies on updateChild
        // filling in documentId on the object it is given.
        ChildModel child = new ChildModel("", "Young", name, null);
        rest.updateChild(child);
        // The wait matches by name because the list may already hold other children.
        TestApp.waitFor(() -> PaxisApplication.children.stream().anyMatch(c -> c.getChildName().equals(name)));
        return child.documentId;
    }

    @Test
    public void signUpSignInWrongPasswordAndResetMail() throws Exception {
        String email = newEmail();
        String uid = signUp(email);
        assertFalse(uid.isEmpty());
        // A second sign-up with the same email fails even with a different password.
        assertEquals("error", run(r -> AuthManager.getInstance().signUp(email, "secret2", r)));
        assertEquals("error", run(r -> AuthManager.getInstance().signIn(email, "wrong-one", r)));
        assertEquals("ok", run(r -> AuthManager.getInstance().signIn(email, "secret1", r)));
        assertEquals(uid, AuthManager.getInstance().getUid());

        assertEquals("ok", run(r -> AuthManager.getInstance().sendPasswordResetEmail(email, r)));
        assertTrue(LocalServer.start().sentResetMails().contains(email));
        // An address that has no account makes the reset fail.
        assertEquals("error", run(r -> AuthManager.getInstance().sendPasswordResetEmail(newEmail(), r)));
    }

    @Test
    public void setListenersAfterSignUpLoadsEveryListInServerOrder() throws Exception {
        String other = signUp(newEmail());
        // This prize belongs to another account; later in the test the new user's history holds
        // only "My prize", so it never sees this one.
        rest.addUpdatePrize(new PrizeModel(other, "Not mine", "Their prize", "tag_home", EN));
        TestApp.waitFor(() -> PaxisApplication.prizeHistory.size() == 1);

        String uid = signUp(newEmail());
        UserInfoModel me = new UserInfoModel();
        me.setFirstName("Ann");
        rest.saveUserInfo(me);
        addChild("Zed");
        addChild("Amy");
        rest.updateChild(new ChildModel("", "Adams", "Bob", null));
        rest.addPaxVision("Rest", EN);
        rest.addPaxVision("Calm", EN);
        rest.addPrizeTags(new PrizeTagsModel("Quiet"));
        rest.addUpdatePrize(new PrizeModel(uid, "Do it", "My prize", "tag_free", EN));
        // The notification is written straight to the REST URL in Firestore's typed-field JSON,
        // using the id token from preferences, so the test needs no app method for it.
        String json = "{\"fields\":{\"author_id\":{\"stringValue\":\"" + uid + "\"},\"heading\":{\"stringValue\":\"Hello\"},"
                + "\"contenttext\":{\"stringValue\":\"Welcome\"},\"url\":{\"stringValue\":\"http://127.0.0.1:8089/files/recipe_kudos.html\"}}}";
        new OkHttpClient().newCall(new Request.Builder()
                .url(app.getString(R.string.firebase_rest_api_url) + "user_info/" + uid + "/notifications/n1?key=k")
                .header("Authorization", "Bearer " + PreferenceStore.getInstance().getDefaultString("FIREBASE_AUTH_IDTOKEN", ""))
                .patch(RequestBody.create(MediaType.get("application/json"), json)).build()).execute().close();
        // Waits until every write above has been read back, so the offline reset below starts from
        // a complete set.
        TestApp.waitFor(() -> PaxisApplication.children.size() == 3 && PaxisApplication.visions.size() == 2
                && PaxisApplication.prizeTags.size() == 1 && PaxisApplication.prizeHistory.size() == 1
                && PaxisApplication.prizeHistory.get(0).getNameBase().equals("My prize") && "Ann".equals(PaxisApplication.currentUser.getFirstName()));
        TestApp.settle();

        // With the offline copies cleared, the lists are empty until setListeners' sign-in and reads come back.
        RemoteDataStore.clearDataStore();
        events.clear();
        rest.setListeners();
        // Checked right after setListeners returns, so the lists fill only later and
        // asynchronously.
        assertTrue(PaxisApplication.children.isEmpty());
        List<String> names = Arrays.asList("ON_USER_INFO", "ON_CHILDREN", "ON_PRIZES", "ON_TAGS", "ON_VISIONS", "ON_NOTIFICATIONS", "ON_PRIZE_TAGS");
        // Each of the seven events must arrive at least twice. The 6 prizes and 7 favourites come
        // from data already on LocalServer, not from this test's writes.
        TestApp.waitFor(() -> names.stream().allMatch(n -> Collections.frequency(events, n) >= 2)
                && PaxisApplication.prizes.size() == 6 && PaxisApplication.favoritePrizes.size() == 7);

        assertEquals("Ann", PaxisApplication.currentUser.getFirstName());
        // Written as Zed, Amy, Bob, the children come back ordered by last name, then first name.
        assertEquals(Arrays.asList("Bob Adams", "Amy Young", "Zed Young"), map(PaxisApplication.children, ChildModel::getName));
        assertEquals(Arrays.asList("prize_story", "prize_recess", "prize_line", "prize_song", "prize_hat", "prize_park"),
                map(PaxisApplication.prizes, PrizeModel::getPrizeID));
        assertEquals("My prize", PaxisApplication.prizeHistory.get(0).getNameBase());
        assertEquals(Arrays.asList("tag_home", "tag_school", "tag_free", "tag_outdoor"), map(PaxisApplication.tags, TagModel::getTagID));
        // Added as Rest then Calm, the visions come back in alphabetical order.
        assertEquals(Arrays.asList("Calm", "Rest"), map(PaxisApplication.visions, VisionModel::getNameBase));
        assertEquals("Quiet", PaxisApplication.prizeTags.get(0).getName());
        assertEquals("Hello", PaxisApplication.notifications.get(0).getHeading());
    }

    @Test
    public void userInfoAndChildWritesShowInTheNextRead() throws Exception {
        String uid = signUp(newEmail());
        UserInfoModel me = new UserInfoModel();
        me.setFirstName("Ann");
        me.setGender(UserInfoModel.GENDER_FEMALE);
        me.setHowDidYouHear("2");
        me.setPlaceID("place_us_tucson");
        write("ON_USER_INFO", () -> rest.saveUserInfo(me));
        assertEquals("Ann", PaxisApplication.currentUser.getFirstName());
        // GENDER_FEMALE is read back as "F".
        assertEquals("F", PaxisApplication.currentUser.getGender());
        assertEquals("2", PaxisApplication.currentUser.getHowDidYouHear());
        assertEquals("place_us_tucson", PaxisApplication.currentUser.getPlaceID());
        assertTrue(LocalServer.start().document("user_info/" + uid).contains("\"place_id\"")); // the SDK's key

        String id = addChild("Amy");
        // The only child, since the account is new.
        ChildModel child = PaxisApplication.children.get(0);
        assertEquals(id, child.documentId);
        child.setChildName("Amelia");
        // A birth date goes out and comes back as the same instant in UTC, on a device in any zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        child.setBirthDate(new Date(1500000000000L));
        write("ON_CHILDREN", () -> rest.updateChild(child));
        assertEquals("Amelia", PaxisApplication.children.get(0).getChildName());
        assertTrue(LocalServer.start().document("user_info/" + uid + "/children/" + id).contains("\"2017-07-14T02:40:00.000Z\""));
        assertEquals(1500000000000L, PaxisApplication.children.get(0).getBirthDate().getTime());
        // An update replaces the child instead of adding a second one.
        assertEquals(1, PaxisApplication.children.size());
        write("ON_CHILDREN", () -> rest.deleteChild(id));
        assertTrue(PaxisApplication.children.isEmpty());
    }

    @Test
    public void amendAndBreakWritesShowInTheNextRead() throws Exception {
        signUp(newEmail());
        String child = addChild("Amy");
        // A write reloads the list last read, as a screen reads it.
        nextList(EventBus.AmendsEvent.class, e -> e.amends, 1, () -> rest.getAmends(child));
        nextList(EventBus.PaxBreaksEvent.class, e -> e.paxBreaks, 1, () -> rest.getPaxBreaks(child));
        // get(0) is the new amend, since the child had none before.
        AmendModel amend = nextList(EventBus.AmendsEvent.class, e -> e.amends, 1,
                () -> rest.addPaxAmend(child, "Sorry", "I will fix it", false, EN)).get(0);
        assertEquals("I will fix it", amend.getBodyBase());
        amend.setTitle("Sorry again", EN);
        amend.setHidden(true);
        AmendModel updated = nextList(EventBus.AmendsEvent.class, e -> e.amends, 1, () -> rest.updatePaxAmend(child, amend)).get(0);
        assertEquals("Sorry again", updated.getTitleBase());
        assertTrue(updated.getHidden());
        // After the delete, the reloaded list is empty.
        assertTrue(nextList(EventBus.AmendsEvent.class, e -> e.amends, 1, () -> rest.deletePaxAmend(child, amend.documentId)).isEmpty());

        PaxBreakModel pause = nextList(EventBus.PaxBreaksEvent.class, e -> e.paxBreaks, 1,
                () -> rest.addPaxBreak(child, "Walk", "Walk to the door", false, EN)).get(0);
        assertEquals("Walk to the door", pause.getBodyBase());
        pause.setTitle("Long walk", EN);
        pause.setHidden(true);
        PaxBreakModel changed = nextList(EventBus.PaxBreaksEvent.class, e -> e.paxBreaks, 1, () -> rest.updatePaxBreak(child, pause)).get(0);
        assertEquals("Long walk", changed.getTitleBase());
        assertTrue(changed.getHidden());
        assertTrue(nextList(EventBus.PaxBreaksEvent.class, e -> e.paxBreaks, 1, () -> rest.deletePaxBreak(child, pause.documentId)).isEmpty());
    }

    @Test
    public void visionBehaviourPrizeAndPrizeTagWritesShowInTheNextRead() throws Exception {
        String uid = signUp(newEmail());
        String[] added = new String[1];
        // subscribeValue delivers the value posted with ON_VISIONS_ADDED, which here is the new
        // vision's id.
        Disposable opened = EventBus.getInstance().subscribeValue("ON_VISIONS_ADDED", v -> added[0] = v);
        rest.addPaxVision("Calm", EN);
        TestApp.waitFor(() -> PaxisApplication.visions.size() == 1);
        String vision = PaxisApplication.visions.get(0).documentId;
        assertEquals(vision, added[0]);
        write("ON_VISIONS", () -> rest.updatePaxVision(vision, "Calm room", EN));
        assertEquals("Calm room", PaxisApplication.visions.get(0).getNameBase());
        // getBehaviors posts the offline copy first, then the server's list
        BehaviorModel behavior = nextList(EventBus.BehaviorsEvent.class, e -> e.behaviors, 2,
                () -> rest.addBehavior(vision, "Quiet voice", BehaviorModel.TYPE_PAX, EN)).get(0);
        assertEquals("Quiet voice", behavior.getTextBase());
        assertEquals(BehaviorModel.TYPE_PAX, behavior.getType());
        assertTrue(nextList(EventBus.BehaviorsEvent.class, e -> e.behaviors, 2, () -> rest.deleteBehavior(vision, behavior.documentId)).isEmpty());
        write("ON_VISIONS", () -> rest.deletePaxVision(vision));
        assertTrue(PaxisApplication.visions.isEmpty());

        write("ON_PRIZES", () -> rest.addUpdatePrize(new PrizeModel(uid, "Do it", "Song", "tag_free", EN)));
        // This user's own prize history holds only the one prize just added.
        PrizeModel prize = PaxisApplication.prizeHistory.get(0);
        prize.setName("Song time", EN);
        // Writing back the object that was read updates the prize instead of adding one, as the
        // size check below shows.
        write("ON_PRIZES", () -> rest.addUpdatePrize(prize));
        assertEquals("Song time", PaxisApplication.prizeHistory.get(0).getNameBase());
        assertEquals(1, PaxisApplication.prizeHistory.size());

        write("ON_PRIZE_TAGS", () -> rest.addPrizeTags(new PrizeTagsModel("Quiet")));
        PrizeTagsModel tag = PaxisApplication.prizeTags.get(0);
        tag.setName("Quiet time");
        // The list set here as the blacklist comes back through getPrizes.
        tag.setPrizesBlacklist(Arrays.asList(prize.getPrizeID()));
        write("ON_PRIZE_TAGS", () -> rest.updatePrizeTags(tag.documentId, tag));
        assertEquals("Quiet time", PaxisApplication.prizeTags.get(0).getName());
        assertEquals(Arrays.asList(prize.getPrizeID()), PaxisApplication.prizeTags.get(0).getPrizes());
        write("ON_PRIZE_TAGS", () -> rest.deletePrizeTags(tag.documentId));
        assertTrue(PaxisApplication.prizeTags.isEmpty());
        assertEquals(vision, added[0]); // adding a prize tag opens no vision
        opened.dispose();
    }

    @Test
    public void withoutNetworkTheOfflineCopiesAreUsed() throws Exception {
        signUp(newEmail());
        String amy = addChild("Amy");
        String bob = addChild("Bob");
        nextList(EventBus.AmendsEvent.class, e -> e.amends, 1, () -> rest.getAmends(amy));
        // Each child gets one amend while still online, so each has its own offline copy.
        nextList(EventBus.AmendsEvent.class, e -> e.amends, 1, () -> rest.addPaxAmend(amy, "For Amy", "a", false, EN));
        nextList(EventBus.AmendsEvent.class, e -> e.amends, 1, () -> rest.getAmends(bob));
        nextList(EventBus.AmendsEvent.class, e -> e.amends, 1, () -> rest.addPaxAmend(bob, "For Bob", "b", false, EN));

        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, Amy's list comes from her own copy: its first entry is her amend, not Bob's.
        List<AmendModel> amends = nextList(EventBus.AmendsEvent.class, e -> e.amends, 1, () -> rest.getAmends(amy));
        assertEquals("For Amy", amends.get(0).getTitleBase());
        // The in-memory list is wiped, and setListeners refills both children at once from the
        // offline copies, with no wait needed.
        PaxisApplication.children = new ArrayList<>();
        events.clear();
        rest.setListeners();
        assertEquals(2, PaxisApplication.children.size());
        // A write made without a network ends in ON_CONNECTION_FAILURE.
        rest.saveUserInfo(new UserInfoModel());
        TestApp.waitFor(() -> events.contains("ON_CONNECTION_FAILURE"));
    }
}
