/*
 * Sets up the preference store, auth, backend clients and analytics once in onCreate, which runs
 * before any activity. It then holds the signed-in account's data in static lists that the
 * backends fill and the screens read. getLanguage and getLocaleString derive the text language
 * from the device locale on every call.
 */
package com.synerio.toolkit;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synerio.toolkit.api.AuthClient;
import com.synerio.toolkit.api.KudosClient;
import com.synerio.toolkit.api.PlaceClient;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.FirestoreManager;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.models.NotificationModel;
import com.synerio.toolkit.models.PrizeModel;
import com.synerio.toolkit.models.PrizeTagsModel;
import com.synerio.toolkit.models.TagModel;
import com.synerio.toolkit.models.UserInfoModel;
import com.synerio.toolkit.models.VisionModel;
import com.synerio.toolkit.requests.noPlayService.FirebaseREST_APIService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application: sets up the stores and clients at start and holds the signed-in user's data,
 * which the backends fill and the screens read.
 */
public class PaxisApplication extends Application {

    /**
     * MainActivity replaces these lists with new ones on sign-out rather than clearing them, so
     * code should read the field each time instead of keeping an old list reference.
     */
    public static UserInfoModel currentUser = new UserInfoModel();
    public static List<ChildModel> children = new ArrayList<>();
    // Public prizes (no author), the user's own prizes, and both together.
    public static List<PrizeModel> prizes = new ArrayList<>();
    public static List<PrizeModel> prizeHistory = new ArrayList<>();
    public static List<PrizeModel> favoritePrizes = new ArrayList<>();
    public static List<TagModel> tags = new ArrayList<>();
    public static List<VisionModel> visions = new ArrayList<>();
    public static List<NotificationModel> notifications = new ArrayList<>();
    public static List<PrizeTagsModel> prizeTags = new ArrayList<>();
    // True while the settings screen holds unsaved edits.
    public static boolean isSettingsPending;

    /**
     * Set at the start of onCreate; getInstance returns null before then.
     */
    private static PaxisApplication instance;

    public static PaxisApplication getInstance() {
        return instance;
    }

    /**
     * Any language but Spanish maps to EN; for example, a device set to French gives EN. The
     * locale is read on every call, so a change of device language takes effect at once.
     */
    public static AppLanguage getLanguage() {
        return "es".equals(Locale.getDefault().getLanguage()) ? AppLanguage.ES : AppLanguage.EN;
    }

    /**
     * Always one of two codes, following getLanguage's choice.
     */
    public static String getLocaleString() {
        return getLanguage() == AppLanguage.ES ? "es" : "en";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // PreferenceStore is set up first; MainActivity reads SETTINGS_MANDATORY from it when a
        // signed-in user opens the app.
        PreferenceStore.init(this);
        AuthManager.init(this);
        FirestoreManager.init();
        AuthClient.init(this);
        KudosClient.init(this);
        PlaceClient.init(this);
        FirebaseREST_APIService.createInstance(this);
        AnalyticsTracker.init(FirebaseAnalytics.getInstance(this));
    }
}
