/*
 * Keeps local copies of app data as Gson JSON strings in one private preferences file named
 * FIREBASE_REST_API_DATA_STORE, going through the PreferenceStore singleton, so
 * PreferenceStore.init must have run first. Each getter reads the key its matching setter writes
 * and builds a fresh list, or an empty one when nothing is stored. Callers therefore change the
 * returned list and pass it back to the setter to persist it. Amends, behaviors and breaks are
 * kept per child or class by appending the id to the key, and clearDataStore wipes every key in
 * this file at once.
 */
package com.synerio.toolkit;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.util.List;

public class RemoteDataStore {

    // Constants
    private static final String publicPrizesKey  = "prizes_public";
    /**
     * Teacher prizes and public prizes live under separate keys so one set never overwrites the
     * other; getPrizes and savePrizes choose between them by their boolean flag.
     */
    private static final String privatePrizesKey = "prizes_private";




    /**
     * Only this named file is cleared; values in the default preferences file, such as the
     * notifications kept by PreferenceStore.getNotifications, stay.
     */
    public static void clearDataStore() {
        PreferenceStore.getInstance()
                .clearPreferences("FIREBASE_REST_API_DATA_STORE");
    }




    // GETTERS //

    public static List<AmendModel> getAmends(String childId) {
        // The id is appended with no separator, so childId "42" reads key "pax_amends42"; a null
        // id would give "pax_amendsnull" through string concatenation.
        String reposJson = PreferenceStore.getInstance()
                .getString("FIREBASE_REST_API_DATA_STORE", "pax_amends" + childId, "");
        // The TypeToken subclass carries the generic ArrayList<AmendModel> type to Gson, which a
        // plain class literal cannot express, so elements come back as AmendModel objects.
        List<AmendModel> list = new Gson()
                .fromJson(reposJson, new TypeToken<ArrayList<AmendModel>>() {}.getType());
        // Gson returns null for the empty default and for stored JSON "null", so a missing or
        // cleared entry reads as an empty list instead of null.
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Behaviors are kept per class name, so className "7A" maps to key "behaviors7A".
     */
    public static List<BehaviorModel> getBehaviors(String className) {
        String reposJson = PreferenceStore.getInstance()
                .getString("FIREBASE_REST_API_DATA_STORE", "behaviors" + className, "");
        List<BehaviorModel> list = new Gson()
                .fromJson(reposJson, new TypeToken<ArrayList<BehaviorModel>>() {}.getType());
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static List<ChildModel> getChildren() {
        String reposJson = PreferenceStore.getInstance()
                .getString("FIREBASE_REST_API_DATA_STORE", "children", "");
        List<ChildModel> list = new Gson()
                .fromJson(reposJson, new TypeToken<ArrayList<ChildModel>>() {}.getType());
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Reads this file's "notifications" key, a store separate from
     * PreferenceStore.getNotifications, which uses the default preferences file.
     */
    public static List<NotificationModel> getNotifications() {
        String reposJson = PreferenceStore.getInstance()
                .getString("FIREBASE_REST_API_DATA_STORE", "notifications", "");
        List<NotificationModel> list = new Gson()
                .fromJson(reposJson, new TypeToken<ArrayList<NotificationModel>>() {}.getType());
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Uses the same id-suffix scheme as getAmends, with the prefix "pax_breaks".
     */
    public static List<PaxBreakModel> getPaxBreaks(String childId) {
        String reposJson = PreferenceStore.getInstance()
                .getString("FIREBASE_REST_API_DATA_STORE", "pax_breaks" + childId, "");
        List<PaxBreakModel> list = new Gson()
                .fromJson(reposJson, new TypeToken<ArrayList<PaxBreakModel>>() {}.getType());
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static List<PrizeTagsModel> getPrizeTags() {
        String reposJson = PreferenceStore.getInstance()
                .getString("FIREBASE_REST_API_DATA_STORE", "prize_tags", "");
        List<PrizeTagsModel> list = new Gson()
                .fromJson(reposJson, new TypeToken<ArrayList<PrizeTagsModel>>() {}.getType());
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * true reads "prizes_private" and false reads "prizes_public".
     */
    public static List<PrizeModel> getPrizes(boolean forTeachers) {
        String reposJson = PreferenceStore.getInstance()
                .getString("FIREBASE_REST_API_DATA_STORE",
                        forTeachers
                                ? privatePrizesKey
                                : publicPrizesKey, "");
        List<PrizeModel> list = new Gson()
                .fromJson(reposJson, new TypeToken<ArrayList<PrizeModel>>() {}.getType());
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static List<TagModel> getTags() {
        String reposJson = PreferenceStore.getInstance()
                .getString("FIREBASE_REST_API_DATA_STORE", "tags", "");
        List<TagModel> list = new Gson()
                .fromJson(reposJson, new TypeToken<ArrayList<TagModel>>() {}.getType());
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Parsed as a single object rather than a list; with nothing stored, a new UserInfoModel is
     * returned so callers do not receive null.
     */
    public static UserInfoModel getUserInfo() {
        String reposJson = PreferenceStore.getInstance()
                .getString("FIREBASE_REST_API_DATA_STORE", "user_info", "");
        UserInfoModel userInfo = new Gson().fromJson(reposJson, UserInfoModel.class);
        if(userInfo == null) {
            userInfo = new UserInfoModel();
        }
        return userInfo;
    }

    public static List<VisionModel> getVisions() {
        String reposJson = PreferenceStore.getInstance()
                .getString("FIREBASE_REST_API_DATA_STORE", "pax_visions", "");
        List<VisionModel> list = new Gson()
                .fromJson(reposJson, new TypeToken<ArrayList<VisionModel>>() {}.getType());
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }




    // SETTERS //

    public static void saveAmends(String childId, List<AmendModel> repos) {
        // Serializing replaces the whole stored list for this child; passing null stores "null",
        // which getAmends reads back as an empty list.
        String reposJson = new Gson().toJson(repos);
        PreferenceStore.getInstance()
                .putString("FIREBASE_REST_API_DATA_STORE", "pax_amends" + childId, reposJson);
    }

    /**
     * The className must be the same value later passed to getBehaviors, or the list lands under a
     * different key.
     */
    public static void saveBehaviors(String className, List<BehaviorModel> repos) {
        String reposJson = new Gson().toJson(repos);
        PreferenceStore.getInstance()
                .putString("FIREBASE_REST_API_DATA_STORE", "behaviors" + className, reposJson);
    }

    public static void saveChildren(List<ChildModel> repos) {
        String reposJson = new Gson().toJson(repos);
        PreferenceStore.getInstance()
                .putString("FIREBASE_REST_API_DATA_STORE", "children", reposJson);
    }

    public static void saveNotifications(List<NotificationModel> repos) {
        String reposJson = new Gson().toJson(repos);
        PreferenceStore.getInstance()
                .putString("FIREBASE_REST_API_DATA_STORE", "notifications", reposJson);
    }

    public static void savePaxBreaks(String childId, List<PaxBreakModel> repos) {
        String reposJson = new Gson().toJson(repos);
        PreferenceStore.getInstance()
                .putString("FIREBASE_REST_API_DATA_STORE", "pax_breaks" + childId, reposJson);
    }

    public static void savePrizeTags(List<PrizeTagsModel> repos) {
        String reposJson = new Gson().toJson(repos);
        PreferenceStore.getInstance()
                .putString("FIREBASE_REST_API_DATA_STORE", "prize_tags", reposJson);
    }

    /**
     * The flag must match the one later passed to getPrizes, or the saved list is read from the
     * other key.
     */
    public static void savePrizes(boolean forTeachers, List<PrizeModel> repos) {
        String reposJson = new Gson().toJson(repos);
        PreferenceStore.getInstance()
                .putString("FIREBASE_REST_API_DATA_STORE",
                        forTeachers
                                ? privatePrizesKey
                                : publicPrizesKey, reposJson);
    }

    public static void saveTags(List<TagModel> repos) {
        String reposJson = new Gson().toJson(repos);
        PreferenceStore.getInstance()
                .putString("FIREBASE_REST_API_DATA_STORE", "tags", reposJson);
    }

    /**
     * Stores one object, not a list, under "user_info", the key getUserInfo parses.
     */
    public static void saveUserInfo(UserInfoModel repo) {
        String reposJson = new Gson().toJson(repo);
        PreferenceStore.getInstance()
                .putString("FIREBASE_REST_API_DATA_STORE", "user_info", reposJson);
    }

    /**
     * Visions use a single fixed key with no id suffix, unlike amends and breaks.
     */
    public static void saveVisions(List<VisionModel> repos) {
        String reposJson = new Gson().toJson(repos);
        PreferenceStore.getInstance()
                .putString("FIREBASE_REST_API_DATA_STORE", "pax_visions", reposJson);
    }

}
