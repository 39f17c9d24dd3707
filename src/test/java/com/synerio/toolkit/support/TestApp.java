/*
 * Puts the whole process back into a known state before each Robolectric test, and offers waits
 * that run the main looper until asynchronous work is done. fresh must run first. It empties the
 * local server and resets the Firebase classes. It then clears every cached singleton, the
 * FileProvider path cache, the event bus stream and the static lists. Only then does it call
 * onCreate on the current Application, so the app builds its objects again on that clean state.
 * signUp, waitFor and settle then drive replies by pumping the main looper.
 */
package com.synerio.toolkit.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.auth.AuthManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import localserver.LocalServer;

/**
 * Test set-up: Robolectric makes a new Application for each test but keeps static fields, so the
 * app's singletons are dropped and PaxisApplication.onCreate runs again on a clean stand-in server.
 */
public final class TestApp {

    private TestApp() {
    }

    public static PaxisApplication fresh() throws Exception {
        // The server is reset before anything else, so the onCreate at the end sees none of an
        // earlier test's data.
        LocalServer.start().reset();
        FirebaseAuth.reset();
        FirebaseFirestore.reset();
        FirebaseAnalytics.reset();
        // Each pair is a class name and one of its static fields. If a class or field is renamed,
        // Class.forName or getDeclaredField throws, and set-up fails rather than keeping a stale
        // instance.
        String[][] singletons = {
                {"com.synerio.toolkit.PreferenceStore", "instance"},
                {"com.synerio.toolkit.auth.AuthManager", "instance"},
                {"com.synerio.toolkit.auth.FirestoreManager", "instance"},
                {"com.synerio.toolkit.auth.AnalyticsTracker", "instance"},
                {"com.synerio.toolkit.api.AuthClient", "instance"},
                {"com.synerio.toolkit.api.KudosClient", "instance"},
                {"com.synerio.toolkit.api.PlaceClient", "instance"},
                {"com.synerio.toolkit.requests.noPlayService.FirebaseREST_APIService", "ourInstance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // setAccessible lets a non-public field be written. set takes null as the object
            // because the fields are static.
            field.set(null, null);
        }
        // FileProvider keeps each authority's paths, which hold an earlier test's data folder.
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        // A new stream drops the bus subscriptions of earlier tests' activities.
        Field bus = com.synerio.toolkit.auth.EventBus.class.getDeclaredField("subject");
        bus.setAccessible(true);
        // Only the subject inside the existing EventBus is swapped, so code already holding the
        // bus keeps it but sees an empty stream.
        bus.set(com.synerio.toolkit.auth.EventBus.getInstance(), io.reactivex.subjects.PublishSubject.create());
        // New lists are assigned rather than old ones cleared, so a list an earlier test still
        // refers to cannot leak into this one.
        PaxisApplication.currentUser = new com.synerio.toolkit.models.UserInfoModel();
        PaxisApplication.children = new ArrayList<>();
        PaxisApplication.prizes = new ArrayList<>();
        PaxisApplication.prizeHistory = new ArrayList<>();
        PaxisApplication.favoritePrizes = new ArrayList<>();
        PaxisApplication.tags = new ArrayList<>();
        PaxisApplication.visions = new ArrayList<>();
        PaxisApplication.notifications = new ArrayList<>();
        PaxisApplication.prizeTags = new ArrayList<>();
        PaxisApplication.isSettingsPending = false;
        PaxisApplication app = (PaxisApplication) RuntimeEnvironment.getApplication();
        // Robolectric already ran onCreate once for this Application before the state above was
        // wiped. This second run rebuilds on the clean state.
        app.onCreate();
        return app;
    }

    /**
     * Signs a new user up through AuthManager, as the sign-in screen does, and waits until done.
     */
    public static void signUp(String email, String password) throws InterruptedException {
        // done is a one-element array so the anonymous listener can set it. waitFor reads it after
        // each pass of the main looper, and an error reply throws instead of setting it.
        boolean[] done = {false};
        AuthManager.getInstance().signUp(email, password, new AuthManager.AuthListener() {
            public void onSuccess() { done[0] = true; }
            public void onError(String error) { throw new AssertionError(error); }
        });
        waitFor(() -> done[0]);
    }

    /**
     * Runs the main looper until the condition holds, giving the stand-in server's replies time to
     * arrive; fails after ten seconds.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the check lets tasks already queued run first, so a condition they
            // satisfy returns at once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met on the last
            // pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // The real sleep gives other threads time to post their replies before the next idle.
            // Each pass takes at least 20 ms, so at most about 500 passes fit the limit.
            Thread.sleep(20);
        }
    }

    /**
     * Idles the main looper for a while so that pending replies are handled.
     */
    public static void settle() throws InterruptedException {
        // Runs 25 passes of 20 ms. The looper clock advances 500 ms in all, running tasks delayed
        // by up to that much, and about 500 ms of real time also passes for replies from other
        // threads.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
