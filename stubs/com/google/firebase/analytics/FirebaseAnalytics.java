// Stand-in for the Firebase Analytics SDK (not served here): records what the app logs; only the members this app calls.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Only records names in memory: logEvent drops its parameters and setCurrentScreen keeps only the
 * screen name, whereas Firebase Analytics sends all of them.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<String> loggedEvents = new ArrayList<>();
    private final List<String> screens = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /** Test helper (not in the real SDK): forgets what was logged. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.loggedEvents.clear();
            instance.screens.clear();
        }
    }

    public synchronized void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        screens.add(screenName);
    }

    /** Test helper (not in the real SDK): event names in logging order. */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    /** Test helper (not in the real SDK): screen names in the order they were set. */
    public synchronized List<String> getScreens() {
        return new ArrayList<>(screens);
    }
}
