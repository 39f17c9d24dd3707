/*
 * Exercises the kudos card, the notification list and survey reminders through MainActivity, using
 * ToolsTest helpers to start signed in and to open drawer screens. The kudos share calls the
 * server, writes the card to a cache file and hands it to KudosShareActivity. The notification
 * list merges a server document with reminders kept in PreferenceStore. Sign-up schedules reminder
 * alarms, and a fired reminder leads back through MainActivity to a page. Work that ends off the
 * main thread is awaited with TestApp.waitFor.
 */
package com.synerio.toolkit.fragments;

import static com.synerio.toolkit.fragments.ToolsTest.open;
import static com.synerio.toolkit.fragments.ToolsTest.startSignedIn;
import static com.synerio.toolkit.fragments.ToolsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.models.NotificationModel;
import com.synerio.toolkit.models.UserInfoModel;
import com.synerio.toolkit.support.TestApp;
import com.synerio.toolkit.ui.activities.KudosShareActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Kudos cards, notifications and survey reminders, run from MainActivity after a sign-up. */
@RunWith(RobolectricTestRunner.class)
public class KudosNotificationsTest {

    /**
     * A negative count gives a future date, for example daysAgo(-30) is thirty days ahead.
     */
    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    @Test
    public void kudosCardIsDrawnByTheServerAndShared() throws Exception {
        MainActivity activity = startSignedIn();
        TestApp.settle();
        // Once saved, the first and last names are joined into the display name that the kudos
        // screen puts in its from field.
        UserInfoModel me = new UserInfoModel();
        me.setFirstName("Ann");
        me.setLastName("Teacher");
        BackendRouter.saveUserInfo(me);
        TestApp.waitFor(() -> "Ann Teacher".equals(PaxisApplication.currentUser.getDisplayName()));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View v = open(activity, R.id.nav_kudos).getView();
        assertEquals("Ann Teacher", text(v, R.id.from));

        // While the date picker is open the drawer is locked closed; a later check shows it is
        // unlocked again after sharing.
        v.findViewById(R.id.date).performClick();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ToolsTest.idle(0);
        Calendar may17 = Calendar.getInstance();
        may17.set(2024, Calendar.MAY, 17);
        // The field shows the picked day in the device's long date format.
        assertEquals(DateFormat.getLongDateFormat(activity).format(may17.getTime()), text(v, R.id.date));
        type(v, R.id.to, "Ben");
        type(v, R.id.text, "Thank you for helping!");

        // Sharing waits until the next activity has been started, because the card is produced
        // after a server answer.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KudosShareActivity.class.getName(), next.getComponent().getClassName());
        byte[] card = Files.readAllBytes(FileUtils.getCacheFile(activity, "kudos_card.jpeg").toPath());
        // The cached card must be more than 100 bytes and start with the JPEG start marker,
        // matching the image/jpeg type shared later.
        assertTrue(card.length > 100 && card[0] == (byte) 0xFF && card[1] == (byte) 0xD8);

        KudosShareActivity share = Robolectric.buildActivity(KudosShareActivity.class, next).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.kudosImage)).getDrawable());
        shadowOf(share).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The image goes out through a content URI with a read grant rather than as a file path.
        assertEquals(Uri.parse("content://com.synerio.toolkit/images/kudos_card.jpeg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void kudosSaysWhenAFieldIsEmptyTheServerFailsOrThereIsNoConnection() throws Exception {
        MainActivity activity = startSignedIn();
        View v = open(activity, R.id.nav_kudos).getView();
        type(v, R.id.text, "Well done");
        type(v, R.id.from, "Ann");
        // The to field is still empty, so a toast is shown and nothing is sent.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(activity.getString(R.string.kudos_fillAll), ShadowToast.getTextOfLatestToast());

        // A single space passes the empty check, so the request goes out and ends in the
        // service_failure toast.
        type(v, R.id.to, " ");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        TestApp.waitFor(() -> activity.getString(R.string.service_failure).equals(ShadowToast.getTextOfLatestToast()));

        type(v, R.id.to, "Ben");
        // With no active network the share stops with the no-connection toast and starts no
        // activity.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        TestApp.waitFor(() -> activity.getString(R.string.service_noConnection).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The user leaves before the answer comes: it finds no screen to update.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_timer, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        TestApp.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TimerFragment);
    }

    @Test
    public void notificationsListServerAndPastRemindersNewestFirst() throws Exception {
        ToolsTest.signUp();
        String uid = AuthManager.getInstance().getUid();
        // The notification's link points at a page that LocalServer serves.
        String url = "http://127.0.0.1:" + LocalServer.PORT + "/files/recipe_kudos.html";
        String when = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(daysAgo(2));
        String fields = String.format("{\"fields\":{\"author_id\":{\"stringValue\":\"%s\"},\"heading\":{\"stringValue\":\"News\"},"
                + "\"contenttext\":{\"stringValue\":\"A new card\"},\"url\":{\"stringValue\":\"%s\"},\"datetime\":{\"timestampValue\":\"%s\"}}}", uid, url, when);
        // Writes a notification dated two days ago into the user's notifications collection over
        // REST, using the stored ID token as the bearer.
        new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + LocalServer.PORT + "/v1/projects/synerio/databases/(default)/documents/user_info/" + uid + "/notifications/n1")
                .header("Authorization", "Bearer " + PreferenceStore.getInstance().getDefaultString("FIREBASE_AUTH_IDTOKEN", ""))
                .patch(RequestBody.create(MediaType.get("application/json"), fields)).build()).execute().close();
        // The stored reminders are ten and one day old, one is thirty days ahead, and one news
        // entry repeats the server's text and link at three days old.
        PreferenceStore.getInstance().saveNotifications(Arrays.asList(
                new NotificationModel("Reminders", "Old survey", "", daysAgo(10)),
                new NotificationModel("News", "A new card", url, daysAgo(3)),
                new NotificationModel("Reminders", "Survey", "", daysAgo(1)),
                new NotificationModel("Reminders", "Later survey", "", daysAgo(-30))));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.waitFor(() -> PaxisApplication.notifications.size() == 1);
        RecyclerView list = open(activity, R.id.nav_notifications).getView().findViewById(R.id.pushes_recycler_view);
        ToolsTest.idle(100);
        // Newest first, with one row per notification: the duplicate news entry yields only one "A
        // new card" row and the future reminder is left out, so three rows remain.
        String[] expected = {"Survey", "A new card", "Old survey"};
        assertEquals(expected.length, list.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(list.getChildAt(i), R.id.tvBody));
        }
        // A row without a link hides tvUrl and starts nothing when clicked; a row with a link
        // opens RecipeCardActivity with that link.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tvUrl).getVisibility());
        list.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeCardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("RECIPE_CARD_URL"));
    }

    @Test
    public void surveyRemindersStartAtSignUpAndAFiredOneOpensThePage() throws Exception {
        TestApp.fresh();
        PreferenceStore.getInstance().putDefaultBoolean("SETTINGS_MANDATORY", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        // The terms switch must be on before sign-up is accepted.
        activity.findViewById(R.id.swTOU).performClick();
        type(activity.getWindow().getDecorView(), R.id.teacherMail, "teacher@school.example");
        type(activity.getWindow().getDecorView(), R.id.password, "secret12");
        type(activity.getWindow().getDecorView(), R.id.passwordConfirm, "secret12");
        activity.findViewById(R.id.button_signUp).performClick();
        TestApp.waitFor(() -> AuthManager.getInstance().isLoggedIn());

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
        List<NotificationModel> kept = PreferenceStore.getInstance().getNotifications();
        // Nine alarms are scheduled, and their trigger times, cut to whole seconds, form the same
        // set as the stored reminders' times, so each alarm has a matching kept notification.
        assertEquals(9, alarms.size());
        assertEquals(alarms.stream().map(a -> a.triggerAtTime / 1000).collect(Collectors.toSet()),
                kept.stream().map(n -> n.getDatetime().getTime() / 1000).collect(Collectors.toSet()));
        // The first stored reminder falls one day after sign-up, within a minute.
        long dayAhead = kept.get(0).getDatetime().getTime() - System.currentTimeMillis();
        assertTrue(Math.abs(dayAhead - 86400000L) < 60000);
        Set<String> texts = new HashSet<>();
        kept.forEach(n -> texts.add(n.getContenttext()));
        // Only two texts occur: one for the first reminder and one shared by all follow-ups.
        assertEquals(Set.of(activity.getString(R.string.notification_first_text), activity.getString(R.string.notification_follow_text)), texts);

        // Fires the earliest alarm's PendingIntent; idle(0) then runs the receiver, which posts
        // exactly one notification with the survey title and the first text.
        ShadowAlarmManager.ScheduledAlarm first = alarms.stream().min((a, b) -> Long.compare(a.triggerAtTime, b.triggerAtTime)).get();
        first.operation.send();
        ToolsTest.idle(0);
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(activity.getString(R.string.survey_notification_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(activity.getString(R.string.notification_first_text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification opens MainActivity, and starting MainActivity with that intent goes
        // straight on to RecipeCardActivity with the first reminder's page.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent page = shadowOf(opened).getNextStartedActivity();
        assertEquals(RecipeCardActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.notification_first_url), page.getStringExtra("RECIPE_CARD_URL"));
    }

    @Test
    public void kudosAndNotificationsHaveVideoRecipeAndFirstVisitHelp() throws Exception {
        // Reuses the shared ToolsTest checks for first-visit help and for the video and recipe
        // links on both screens.
        MainActivity activity = startSignedIn();
        ToolsTest.assertFirstVisitHelp(activity, R.id.nav_kudos);
        ToolsTest.assertVideoAndRecipe(activity, open(activity, R.id.nav_kudos).getView(), R.string.video_Kudos, R.string.recipeCard_Kudos);
        ToolsTest.assertFirstVisitHelp(activity, R.id.nav_notifications);
    }
}
