/*
 * Wraps Android SharedPreferences in a process-wide singleton so callers can read and write
 * strings and booleans, either in the app's default preferences file or in a named private file,
 * and can store a notification list as Gson JSON. init must run once before getInstance is used,
 * since getInstance returns null until then. Every write uses apply, so the in-memory value
 * changes at once and the disk write happens in the background.
 */
package com.synerio.toolkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synerio.toolkit.models.NotificationModel;

import java.util.ArrayList;
import java.util.List;

public class PreferenceStore {

    /**
     * Set once by the first init call and never replaced; later init calls keep the first
     * instance.
     */
    private static PreferenceStore instance;
    private final Context context;

    private PreferenceStore(final Context context) {
        this.context = context;
    }

    public static void init(final Context context) {
        if(PreferenceStore.instance == null) {
            // The application context is held rather than the caller's context, so a short-lived
            // Activity is not retained by this static field.
            PreferenceStore.instance = new PreferenceStore(context.getApplicationContext());
        }
    }

    public static PreferenceStore getInstance() {
        return PreferenceStore.instance;
    }

    /**
     * Removes every key from the named file only; the default preferences file is left as it is.
     */
    public void clearPreferences(String aPrefName) {
        SharedPreferences settings = context.getSharedPreferences(aPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    public ArrayList<NotificationModel> getNotifications() {
        // An absent key yields the empty default, for which Gson returns null, so the list falls
        // back to empty below; stored text that is not a JSON array makes Gson throw instead.
        String repoJson = PreferenceStore.getInstance().getDefaultString("NOTIFICATIONS_PRIVATE", "");
        ArrayList<NotificationModel> list = new Gson().fromJson(repoJson, new TypeToken<ArrayList<NotificationModel>>() {
        }.getType());
        if(list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Reads from the app's default preferences file, unlike getString, which takes the file name
     * as its first argument.
     */
    public String getDefaultString(String aKey, String aDefault) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        return settings.getString(aKey, aDefault);
    }

    public String getString(String aPrefName, String aKey, String aDefault) {
        SharedPreferences settings = this.context.getSharedPreferences(aPrefName, Context.MODE_PRIVATE);
        return settings.getString(aKey, aDefault);
    }

    public boolean getDefaultBoolean(String aKey, boolean aDefault) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        return settings.getBoolean(aKey, aDefault);
    }

    /**
     * Writes under the same default-file key that getNotifications reads, so a later read rebuilds
     * the saved list; a null list is stored as the JSON text "null", which reads back as empty.
     */
    public void saveNotifications(List<NotificationModel> repos) {
        String reposJson = new Gson().toJson(repos);
        PreferenceStore.getInstance().putDefaultString("NOTIFICATIONS_PRIVATE", reposJson);
    }

    public void putDefaultString(String aKey, String aValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(aKey, aValue);
        editor.apply();
    }

    public void putString(String aPrefName, String aKey, String aValue) {
        SharedPreferences settings = this.context.getSharedPreferences(aPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(aKey, aValue);
        editor.apply();
    }

    public void putDefaultBoolean(String aKey, boolean aValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(aKey, aValue);
        editor.apply();
    }

}
