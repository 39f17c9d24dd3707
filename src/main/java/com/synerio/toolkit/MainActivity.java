/*
 * Swaps screens in R.id.content_frame under a navigation drawer. While logged out it shows the
 * sign-in screen; after a stored sign-in or a LOGGED_IN event it shows the mandatory settings or
 * the first tool, then starts the backend listeners. Screens report through onResult, and any
 * state but None locks the drawer so the home button shows a toast explaining why. Signing out
 * stops listening, replaces the shared lists in PaxisApplication and sets the settings flag back
 * before the sign-in screen returns. Back closes the drawer first, then lets a BackPressHandler
 * screen refuse.
 */
package com.synerio.toolkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.auth.FirestoreManager;
import com.synerio.toolkit.customClasses.BaseActivity;
import com.synerio.toolkit.fragments.AmendsFragment;
import com.synerio.toolkit.fragments.BreaksFragment;
import com.synerio.toolkit.fragments.GrannyFragment;
import com.synerio.toolkit.fragments.HarmonicaFragment;
import com.synerio.toolkit.fragments.KudosFragment;
import com.synerio.toolkit.fragments.LowEmotionalResponseFragment;
import com.synerio.toolkit.fragments.NotificationsFragment;
import com.synerio.toolkit.fragments.RandomSticksFragment;
import com.synerio.toolkit.fragments.RegisterFragment;
import com.synerio.toolkit.fragments.SettingsFragment;
import com.synerio.toolkit.fragments.SharedVisionListFragment;
import com.synerio.toolkit.fragments.TimerFragment;
import com.synerio.toolkit.models.UserInfoModel;
import com.synerio.toolkit.requests.noPlayService.FirebaseREST_APIService;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;

/**
 * The one screen of the app: a navigation drawer over R.id.content_frame, which holds the sign-in
 * screen while logged out and the tool screens after.
 */
public class MainActivity extends BaseActivity implements ResultCallback, NavigationView.OnNavigationItemSelectedListener {

    /**
     * What the shown screen asks of the drawer. Any state but None keeps it locked.
     */
    public enum DrawerState {
        /**
         * OpenSideMenuOnFirstSettings is never stored: onResult turns it into None, unlocks the
         * drawer and opens it.
         */
        None, Kudos, Prize, Timer, SettingsMandatory, SettingsEdit, OpenSideMenuOnFirstSettings
    }

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Not saved in the bundle, so it starts as None each time the activity is created, until
     * something calls onResult.
     */
    private DrawerState drawerState = DrawerState.None;
    /**
     * Disposed in onDestroy, so LOGGED_IN events stop reaching this activity once it is gone.
     */
    private Disposable loggedInSubscription;

    /**
     * Sends the user to support by mail.
     */
    public static void openSupport(Activity activity) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle mail; the address and
        // subject come from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_subject));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_support)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.inflateMenu(R.menu.menu_drawer);
        navigationView.setNavigationItemSelectedListener(this);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Subscribed before any screen is shown, so a LOGGED_IN posted later by the sign-in screen
        // runs onLoggedIn again on this activity.
        loggedInSubscription = EventBus.getInstance().subscribeEvent("LOGGED_IN", this::onLoggedIn);

        // Only on a fresh start: after recreation the fragment manager restores the shown screen,
        // and replacing it here would lose that screen's state.
        if (savedInstanceState == null) {
            if (AuthManager.getInstance().isLoggedIn()) {
                onLoggedIn();
            } else {
                showLoggedOut();
            }
        }
        // A notification can carry NOTIFICATION_URL; the card opens on top of whichever screen was
        // chosen above.
        openNotificationUrl(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A launch that reaches an already running activity arrives here instead of onCreate, so
        // the URL check is repeated.
        openNotificationUrl(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's home icon in line with the drawer's open or closed state after
        // restoring.
        drawerToggle.syncState();
    }

    @Override
    protected void onDestroy() {
        loggedInSubscription.dispose();
        super.onDestroy();
    }

    private void openNotificationUrl(Intent intent) {
        String url = intent.getStringExtra("NOTIFICATION_URL");
        if (url != null && !url.isEmpty()) {
            // Removing the extra keeps the same intent from opening the card a second time if it
            // is read again.
            intent.removeExtra("NOTIFICATION_URL");
            startActivity(RecipeCardActivity.newIntent(this, url));
        }
    }

    /**
     * Order matters: onResult(None) unlocks, so the lock must come after it. drawerState ends as
     * None, so home shows no locked message while logged out; the lock alone keeps the drawer
     * closed.
     */
    private void showLoggedOut() {
        onResult(DrawerState.None);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showScreen(RegisterFragment.newInstance());
    }

    /**
     * Loads the user's data from the backend in use, then shows the profile while it is still
     * mandatory, or else the first tool.
     */
    private void onLoggedIn() {
        // A key that was never written reads as true, so the first sign-in lands on settings with
        // the drawer locked; sign-out writes true again.
        if (PreferenceStore.getInstance().getDefaultBoolean("SETTINGS_MANDATORY", true)) {
            onResult(DrawerState.SettingsMandatory);
            showScreen(SettingsFragment.newInstance());
        } else {
            onResult(DrawerState.None);
            showScreen(AmendsFragment.newInstance());
        }
        // After the screen, so that it has subscribed when the first data arrive.
        if (AuthManager.getInstance().isUsingFirebase()) {
            // Firestore SDK listening versus the REST service's listeners; whichever backend
            // AuthManager reports is the one that fills the shared lists.
            FirestoreManager.getInstance().startListening();
        } else {
            FirebaseREST_APIService.getInstance().setListeners();
        }
    }

    private void showScreen(Fragment fragment) {
        // Replaced without addToBackStack, so back from a drawer screen leaves the activity
        // instead of returning to the previous tool; screens pushed with addToBackStack still pop
        // first.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Screens call this to report their needs. For example, Timer is stored and locks the drawer
     * closed, while None is stored and unlocks it.
     */
    @Override
    public void onResult(DrawerState state) {
        if (state == DrawerState.OpenSideMenuOnFirstSettings) {
            drawerState = DrawerState.None;
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerLayout.openDrawer(GravityCompat.START);
            return;
        }
        drawerState = state;
        drawerLayout.setDrawerLockMode(state == DrawerState.None ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The text that tells why the drawer is locked in the given state.
     */
    private int lockedMessage(DrawerState state) {
        // None never reaches here, because onOptionsItemSelected checks for it first, and
        // OpenSideMenuOnFirstSettings is never stored, so SettingsEdit is the only other state
        // that gets the default text.
        switch (state) {
            case Kudos:
                return R.string.mainActivity_DrawerLocked_Kudos;
            case Prize:
                return R.string.mainActivity_DrawerLocked_Prize;
            case Timer:
                return R.string.mainActivity_DrawerLocked_Timer;
            case SettingsMandatory:
                return R.string.mainActivity_DrawerLocked_SettingsMandatory;
            default:
                return R.string.mainActivity_DrawerLocked_SettingsEdit;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is intercepted, and only while locked: it shows the reason instead of
        // toggling, e.g. Timer shows mainActivity_DrawerLocked_Timer.
        if (item.getItemId() == android.R.id.home && drawerState != DrawerState.None) {
            Toast.makeText(this, lockedMessage(drawerState), Toast.LENGTH_LONG).show();
            return true;
        }
        // When unlocked, the toggle opens or closes the drawer on home; other items go to the base
        // class.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closed first for every item, including support and sign-out.
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_support) {
            openSupport(this);
        } else if (id == R.id.nav_signOut) {
            if (AuthManager.getInstance().isUsingFirebase()) {
                FirestoreManager.getInstance().stopListening();
            }
            AuthManager.getInstance().signOut();
            // The next account starts from nothing of this one's, on the mandatory profile.
            RemoteDataStore.clearDataStore();
            PaxisApplication.currentUser = new UserInfoModel();
            PaxisApplication.children = new ArrayList<>();
            PaxisApplication.prizeHistory = new ArrayList<>();
            PaxisApplication.visions = new ArrayList<>();
            PaxisApplication.notifications = new ArrayList<>();
            PaxisApplication.prizeTags = new ArrayList<>();
            // Called only after prizeHistory and the other lists have been replaced, so it sees
            // none of the old account's entries in them.
            FirestoreManager.combinePrizes();
            PreferenceStore.getInstance().putDefaultBoolean("SETTINGS_MANDATORY", true);
            // The sign-in screen posts LOGGED_IN later, which reaches onLoggedIn through the
            // subscription made in onCreate.
            showLoggedOut();
        } else {
            // Every other item, including an id newScreen does not know, shows a fresh screen
            // instance.
            showScreen(newScreen(id));
        }
        return true;
    }

    /**
     * Each call builds a new fragment; an unknown id falls through to AmendsFragment, the same
     * screen shown after sign-in when settings are not mandatory.
     */
    private Fragment newScreen(int itemId) {
        if (itemId == R.id.nav_granny) {
            return GrannyFragment.newInstance();
        }
        if (itemId == R.id.nav_timer) {
            return TimerFragment.newInstance();
        } else if (itemId == R.id.nav_harmonica) {
            return HarmonicaFragment.newInstance();
        } else if (itemId == R.id.nav_stix) {
            return RandomSticksFragment.newInstance();
        } else if (itemId == R.id.nav_low) {
            return LowEmotionalResponseFragment.newInstance();
        } else if (itemId == R.id.nav_kudos) {
            return KudosFragment.newInstance();
        } else if (itemId == R.id.nav_notifications) {
            return NotificationsFragment.newInstance();
        }
        if (itemId == R.id.nav_settings) {
            return SettingsFragment.newInstance();
        }
        if (itemId == R.id.nav_vision) {
            return SharedVisionListFragment.newInstance();
        }
        if (itemId == R.id.nav_breaks) {
            return BreaksFragment.newInstance();
        }
        return AmendsFragment.newInstance();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press without touching the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A BackPressHandler screen that returns false swallows the press; otherwise the base pops
        // the back stack or finishes the activity.
        if (shown instanceof BackPressHandler && !((BackPressHandler) shown).canPopBack()) {
            return;
        }
        super.onBackPressed();
    }
}
