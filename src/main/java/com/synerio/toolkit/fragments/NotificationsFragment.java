/*
 * Lists notifications newest first by merging the live list PaxisApplication.notifications with
 * those saved in PreferenceStore, and opens a tapped notification's URL in RecipeCardActivity. The
 * RecyclerView is found in onActivityCreated, which runs before onStart. onStart then calls
 * loadNotifications to build the adapter. Each onStart also subscribes to the EventBus
 * "ON_NOTIFICATIONS" event so that new arrivals rebuild the list. Saved entries are appended into
 * the shared live list itself, so whatever one load merges stays there for later loads and for any
 * other reader of that list.
 */
package com.synerio.toolkit.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.models.NotificationModel;
import com.synerio.toolkit.adapters.PushAdapter;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NotificationsFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = NotificationsFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every loadNotifications call and used by openNotification to map a tapped row to
     * its model.
     */
    private PushAdapter adapter;

    private void openNotification(View view) {
        // The tapped row view is mapped back to its adapter position, which indexes the same
        // sorted list the adapter shows.
        int position = recyclerView.getChildAdapterPosition(view);
        NotificationModel notification = adapter.getNotification(position);
        String url = notification.getUrl();

        // Entries with an empty URL are listed, but tapping them does nothing.
        if (url.length() > 0) {
            startActivityForResult(RecipeCardActivity.newIntent(getActivity(), url), 0);
        }
    }

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    private void loadNotifications() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // A fresh LinearLayoutManager is set on each reload, replacing the previous one.
        recyclerView.setLayoutManager(layoutManager);
        List<NotificationModel> notifications = PaxisApplication.notifications;
        Date now = Calendar.getInstance().getTime();

        //Merge notifications stored in Preferences
        ArrayList<NotificationModel> oldNotifications = PreferenceStore.getInstance().getNotifications();
        // Negating compareTo orders newest first: for 10:00 and 09:00 compareTo is positive, the
        // negation is negative, so 10:00 sorts ahead; the merged list is sorted the same way
        // before display.
        Collections.sort(oldNotifications, (NotificationModel o1, NotificationModel o2) -> (-o1.getDatetime().compareTo(o2.getDatetime())));

        for (NotificationModel oldNot : oldNotifications) {
            boolean isDuplicate = false;

            for (NotificationModel not : notifications) {
                // Duplicates are matched case-insensitively on content text, heading and URL
                // together, ignoring the time: a saved "Tip"/"Read more"/"" equals a live
                // "tip"/"READ MORE"/"" and is skipped.
                if (not.getContenttext().equalsIgnoreCase(oldNot.getContenttext()) &&
                        not.getHeading().equalsIgnoreCase(oldNot.getHeading()) &&
                        not.getUrl().equalsIgnoreCase(oldNot.getUrl())) {

                    isDuplicate = true;
                }

                if (isDuplicate) {
                    break;
                }
            }

            // Saved entries dated at or after the moment of this load are held back for a later
            // load; because merged entries go into the live list, a second load finds them as
            // duplicates and does not add them twice.
            if (oldNot.getDatetime().before(now) && !isDuplicate) {
                notifications.add(oldNot);
            }
        }

        //Sort by newest on top
        Collections.sort(notifications, (NotificationModel o1, NotificationModel o2) -> (-o1.getDatetime().compareTo(o2.getDatetime())));

        // The lambda receives the tapped row view, which openNotification resolves through
        // recyclerView.
        adapter = new PushAdapter(getActivity(), notifications, v -> {
            openNotification(v);
        });
        recyclerView.setAdapter(adapter);
    }

    private void showHelpOnFirstVisit() {
        if (PreferenceStore.getInstance().getDefaultBoolean("HELP_NOTIFICATIONS_FIRST_VISIT", true)) {
            showHelp();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_NOTIFICATIONS_FIRST_VISIT", false);
        }
    }

    private void showHelp() {
        AnalyticsTracker.getInstance().logEvent("Help", "PAXNotifications");
        final View v = getView();
        final View helpLayer = v.findViewById(R.id.helpLayer);
        final View helpText = v.findViewById(R.id.help_text);

        helpLayer.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        helpLayer.setOnClickListener((view) -> {
            helpLayer.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);
        View v = getView();

        recyclerView = v.findViewById(R.id.pushes_recycler_view);

        showHelpOnFirstVisit();
    }

    @Override
    public void onClick(View v) {
        final String resName = getResources().getResourceEntryName(v.getId());


        Log.d(TAG, "onClick " + resName);

        switch (v.getId()) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_help, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_help) {
            showHelp();
            Log.d(TAG, "onOptionsItemSelected: Help");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().setScreen(getActivity(), "PAX Notifications");
    }

    @Override
    public void onStart() {
        super.onStart();
        loadNotifications();
        // A new subscription is added to the inherited subscriptions collection on every start;
        // the event reruns loadNotifications with the same merge rules.
        subscriptions.add(EventBus.getInstance().subscribeEvent("ON_NOTIFICATIONS", this::loadNotifications));
    }
}
