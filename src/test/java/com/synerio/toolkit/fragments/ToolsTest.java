/*
 * Drives MainActivity's classroom tool screens under Robolectric. Each test signs a fresh user up,
 * builds the activity and opens a screen through the navigation menu. It then clicks views and
 * advances the paused main looper by exact milliseconds to check text, visibility, sounds and
 * started activities. The static helpers keep no state, while the players list is filled only by
 * the create listener that registerSounds installs, so registerSounds must run before a screen
 * creates its players for playing() to see them. The last test drives CountDownTimer alone, with
 * no activity.
 */
package com.synerio.toolkit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.shawnlin.numberpicker.NumberPicker;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.customClasses.CountDownTimer;
import com.synerio.toolkit.dialogs2.TimerPickerDialog;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.support.TestApp;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The classroom tools, run from MainActivity's drawer after a sign-up. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Every MediaPlayer created after registerSounds, in creation order. JUnit builds a new test
     * object per test, so the list starts empty in each test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    static void signUp() throws Exception {
        // Order matters: the store is reset first, so the flag written next is still in place for
        // the sign-up and for the activity built afterwards.
        TestApp.fresh();
        PreferenceStore.getInstance().putDefaultBoolean("SETTINGS_MANDATORY", false);
        TestApp.signUp("teacher@school.example", "secret12");
    }

    static MainActivity startSignedIn(String... childNames) throws Exception {
        signUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String name : childNames) {
            // Each child gets the signed-in uid and the last name Lee, which is why the names
            // shown later read "Ann Lee", "Ben Lee" and so on.
            BackendRouter.updateChild(new ChildModel(AuthManager.getInstance().getUid(), "Lee", name, new Date()));
        }
        // The wait ends once the shared list holds exactly one entry per name passed; with no
        // names it ends as soon as the list is empty.
        TestApp.waitFor(() -> PaxisApplication.children.size() == childNames.length);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T open(MainActivity activity, int navId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        // performIdentifierAction runs the drawer's menu handler as a tap would, but the fragment
        // transaction it starts only lands once the looper runs, so the lookup must come after
        // idle(0).
        idle(0);
        // The cast is unchecked: the caller's T must match the fragment that navId puts in
        // content_frame, or the ClassCastException surfaces at the caller's assignment.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void idle(long ms) {
        // The main looper is paused, so posted and delayed work runs only here: idleFor runs every
        // task due within ms of simulated time, and 0 runs just the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Video and recipe-card buttons open the player and the recipe card on the screen's own strings. */
    static void assertVideoAndRecipe(MainActivity activity, View root, int video, int recipe) {
        root.findViewById(R.id.btnVideo).performClick();
        // getNextStartedActivity consumes the intent it returns, so each click is followed by
        // exactly one read; an unread intent from an earlier click would otherwise be read in its
        // place.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(video), intent.getStringExtra("VIDEO_ID"));
        root.findViewById(R.id.btnRecipe).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeCardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(recipe), intent.getStringExtra("RECIPE_CARD_URL"));
    }

    /** Help shows on the first visit only, and a tap on the layer hides it. */
    static void assertFirstVisitHelp(MainActivity activity, int navId) {
        // The first open is the first visit because signUp reset the app. The second open builds a
        // new view, so GONE there shows the dismissal was remembered, not just that the old view
        // was hidden.
        View help = open(activity, navId).getView().findViewById(R.id.helpLayer);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertEquals(View.GONE, open(activity, navId).getView().findViewById(R.id.helpLayer).getVisibility());
    }

    private static String rawUri(int id) {
        // registerSounds and playing both build the URI through this method, so the data sources
        // they compare are always equal for the same raw id.
        return "android.resource://com.synerio.toolkit/" + id;
    }

    private void registerSounds(int... ids) {
        for (int id : ids) {
            // The shadow player needs registered info for a data source before it accepts it;
            // 60000 is the duration in ms and 0 the preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rawUri(id)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private boolean playing(int id) {
        // A sound counts as playing if any recorded player on that data source is playing, so an
        // earlier stopped player of the same sound does not hide a later one.
        return players.stream().anyMatch(p -> p.isPlaying() && shadowOf(p).getDataSource().equals(DataSource.toDataSource(rawUri(id))));
    }

    @Test
    public void stopwatchCountsUpPausesResumesAndResets() throws Exception {
        MainActivity activity = startSignedIn();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View v = open(activity, R.id.nav_timer).getView();
        // The screen opens in stopwatch mode at zero.
        assertEquals("00:00:00", text(v, R.id.countDown));

        v.findViewById(R.id.play).performClick();
        idle(3000);
        assertEquals("00:00:03", text(v, R.id.countDown));
        assertEquals(activity.getString(R.string.label_pause), text(v, R.id.tvPlay));
        // While the stopwatch runs, the drawer is locked closed and a back press neither finishes
        // the activity nor leaves the timer fragment.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TimerFragment);

        // The second click pauses. The display stays at 3 through the next 2000 ms and the label
        // returns to play.
        v.findViewById(R.id.play).performClick();
        idle(2000);
        assertEquals("00:00:03", text(v, R.id.countDown));
        assertEquals(activity.getString(R.string.label_play), text(v, R.id.tvPlay));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        v.findViewById(R.id.play).performClick();
        idle(1000);
        // Resuming continues from 3, so 1000 ms later it reads 4, not 6 as it would if the paused
        // time had counted.
        assertEquals("00:00:04", text(v, R.id.countDown));

        v.findViewById(R.id.reset).performClick();
        // Reset asks for confirmation first. After the positive button, 1000 ms pass with the
        // display still at zero, which shows the stopwatch is stopped and not restarted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals("00:00:00", text(v, R.id.countDown));
        assertEquals(activity.getString(R.string.label_play), text(v, R.id.tvPlay));
    }

    @Test
    public void timerCountsDownFromPickedTimeThroughStagesToGranny() throws Exception {
        MainActivity activity = startSignedIn();
        registerSounds(R.raw.harmonica_final, R.raw.granny_audio);
        View v = open(activity, R.id.nav_timer).getView();
        // Switching to timer mode shows the one-minute default before any pick.
        v.findViewById(R.id.rbTimer).performClick();
        assertEquals("00:01:00", text(v, R.id.countDown));

        v.findViewById(R.id.countDown).performClick();
        // Tapping the display shows a TimerPickerDialog under the tag "dialog"; idle(0) lets that
        // dialog fragment commit so its dialog can be read.
        idle(0);
        AlertDialog picker = (AlertDialog) ((TimerPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((NumberPicker) picker.findViewById(R.id.npMinute)).setValue(0);
        ((NumberPicker) picker.findViewById(R.id.npSecond)).setValue(8);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("00:00:08", text(v, R.id.countDown));

        v.findViewById(R.id.play).performClick();
        // With 8 seconds picked, the four stages are checked at 0, 2000, 4000 and 6000 ms after
        // play, each with its own label and a MULTIPLY filter in its own color.
        int[][] stages = {{R.string.progress_1, R.color.progressGreen}, {R.string.progress_2, R.color.progressYellow},
                {R.string.progress_3, R.color.progressOrange}, {R.string.progress_4, R.color.progressRed}};
        for (int[] stage : stages) {
            // The first stage is checked right after the click, with no time advanced.
            idle(stage == stages[0] ? 0 : 2000);
            assertEquals(activity.getString(stage[0]), text(v, R.id.progressText));
            assertEquals(new PorterDuffColorFilter(activity.getColor(stage[1]), PorterDuff.Mode.MULTIPLY),
                    ((ImageView) v.findViewById(R.id.progressCountdownBackground)).getColorFilter());
        }

        // At 8000 ms the count reaches zero: the harmonica sound plays and play is disabled.
        idle(2000);
        assertEquals("00:00:00", text(v, R.id.countDown));
        assertTrue(playing(R.raw.harmonica_final));
        assertFalse(v.findViewById(R.id.play).isEnabled());
        // Granny appears between 4900 and 5600 ms after the end: neither the view nor its sound is
        // there at 4900, and both are at 5600.
        idle(4900);
        assertEquals(View.GONE, v.findViewById(R.id.granny).getVisibility());
        assertFalse(playing(R.raw.granny_audio));
        idle(700);
        assertEquals(View.VISIBLE, v.findViewById(R.id.granny).getVisibility());
        assertTrue(playing(R.raw.granny_audio));
    }

    @Test
    public void harmonicaPlayPlaysTheSound() throws Exception {
        MainActivity activity = startSignedIn();
        registerSounds(R.raw.harmonica_final);
        // The screen's player is created on this click, after registerSounds has installed the
        // listener, so it lands in players.get(0).
        open(activity, R.id.nav_harmonica).getView().findViewById(R.id.btnPlay).performClick();
        assertTrue(playing(R.raw.harmonica_final));
        // 60000 ms is the duration registered in registerSounds, so this runs playback to its end.
        idle(60000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());   // released once played
    }

    @Test
    public void randomSticksShowEachChildOnceAfterTheVideo() throws Exception {
        MainActivity activity = startSignedIn("Ann", "Ben", "Cy");
        View v = open(activity, R.id.nav_stix).getView();
        // The shadow lets the test fire the prepared and completion listeners by hand, since no
        // video is decoded.
        ShadowVideoView video = shadowOf((VideoView) v.findViewById(R.id.videoView));
        // With three children, no warning dialog is shown when the screen opens.
        assertEquals(null, ShadowDialog.getLatestDialog());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            v.findViewById(R.id.btnNext).performClick();
            // The first pick plays stix and every later pick plays stix_reduced.
            assertEquals(rawUri(i == 0 ? R.raw.stix : R.raw.stix_reduced), video.getVideoURIString());
            // The child's name stays hidden until the video completes.
            assertEquals(View.GONE, v.findViewById(R.id.tvChild).getVisibility());
            video.getOnPreparedListener().onPrepared(null);
            // The cover view videoViewHide goes away shortly after the video is prepared; 100 ms
            // is enough here.
            idle(100);
            assertEquals(View.GONE, v.findViewById(R.id.videoViewHide).getVisibility());
            video.getOnCompletionListener().onCompletion(null);
            assertEquals(View.VISIBLE, v.findViewById(R.id.tvChild).getVisibility());
            shown.add(text(v, R.id.tvChild));
        }
        // Three picks over three children give three distinct names, so no child repeats before
        // every child has been shown.
        assertEquals(Set.of("Ann Lee", "Ben Lee", "Cy Lee"), shown);
    }

    @Test
    public void randomSticksNeedTwoChildren() throws Exception {
        MainActivity activity = startSignedIn("Ann");
        View v = open(activity, R.id.nav_stix).getView();
        // With a single child, the next button is hidden and a dialog with the stix_noStudents
        // message shows at once.
        assertEquals(View.GONE, v.findViewById(R.id.btnNext).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.stix_noStudents), text(dialog.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void lowEmotionalResponseVideoRecipeAndHelp() throws Exception {
        MainActivity activity = startSignedIn();
        assertFirstVisitHelp(activity, R.id.nav_low);
        View v = open(activity, R.id.nav_low).getView();
        assertVideoAndRecipe(activity, v, R.string.video_LowEmotionalResponse, R.string.recipeCard_LowEmotionalResponse);
        // The help menu item shows the layer and its text again after the first-visit layer was
        // dismissed.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertEquals(View.VISIBLE, v.findViewById(R.id.helpLayer).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.help_text).getVisibility());
    }

    @Test
    public void eachToolScreenHasVideoRecipeAndFirstVisitHelp() throws Exception {
        MainActivity activity = startSignedIn();
        // The first-visit check runs for the timer and stix screens; the harmonica screen is
        // checked only for its video and recipe buttons.
        assertFirstVisitHelp(activity, R.id.nav_timer);
        assertVideoAndRecipe(activity, open(activity, R.id.nav_timer).getView(), R.string.video_Timer, R.string.recipeCard_Timer);
        assertVideoAndRecipe(activity, open(activity, R.id.nav_harmonica).getView(), R.string.video_Harmonica, R.string.recipeCard_Harmonica);
        assertFirstVisitHelp(activity, R.id.nav_stix);
        assertVideoAndRecipe(activity, open(activity, R.id.nav_stix).getView(), R.string.video_RandomSticks, R.string.recipeCard_PAXStix);
    }

    @Test
    public void countDownTimerPausesResumesAndFinishesOnce() {
        List<Long> ticks = new ArrayList<>();
        int[] finished = {0};
        // 1000 ms in all, with a tick every 100 ms.
        CountDownTimer timer = new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        };
        timer.start();
        idle(300);
        // Paused 300 ms after start, 700 ms remain, and pause returns that figure.
        assertEquals(700, timer.pause());
        int ticksAtPause = ticks.size();
        // During 2000 ms of pause, no tick and no finish arrive.
        idle(2000);
        assertEquals(ticksAtPause, ticks.size());
        assertEquals(0, finished[0]);

        // resume returns the same 700. Finish must come 700 ms after resume: not yet at 650, done
        // by 750.
        assertEquals(700, timer.resume());
        idle(650);
        assertEquals(0, finished[0]);
        assertTrue(ticks.size() > ticksAtPause);
        idle(100);
        assertEquals(1, finished[0]);
        // A further 1000 ms shows onFinish fires only once.
        idle(1000);
        assertEquals(1, finished[0]);

        // A pause and resume between two ticks leave one run of ticks, 100 ms apart.
        ticks.clear();
        timer.start();
        idle(50);
        timer.pause();
        timer.resume();
        idle(300);
        // Traced: start ticks 1000 at once; pause and resume at 50 ms tick 950 at once; later
        // ticks land 100, 200 and 300 ms after the resume (850, 750, 650). So the grid restarts
        // from the resume, and the tick due at 100 ms after start is dropped.
        assertEquals(Arrays.asList(1000L, 950L, 850L, 750L, 650L), ticks);
    }
}
