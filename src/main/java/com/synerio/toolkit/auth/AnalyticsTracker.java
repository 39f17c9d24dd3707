/*
 * Wraps one FirebaseAnalytics instance in a static singleton; getInstance returns null until init
 * runs, and later init calls keep the first instance.
 */
package com.synerio.toolkit.auth;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    private final FirebaseAnalytics analytics;

    private AnalyticsTracker(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    public static void init(FirebaseAnalytics analytics) {
        if (instance == null) {
            instance = new AnalyticsTracker(analytics);
        }
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void logEvent(String category, String action) {
        // Joins the two parts with an underscore, so ("login", "tap") logs the event "login_tap"
        // with an empty parameter bundle.
        String eventName =  category + "_" + action;
        Bundle bundle = new Bundle();
        analytics.logEvent(eventName, bundle);
    }

    public void setScreen(Activity activity, String name) {
        analytics.setCurrentScreen(activity, name, null);
    }
}
