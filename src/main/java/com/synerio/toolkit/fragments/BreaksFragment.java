/*
 * Shows a horizontal strip of the app's children and, below it, the PAX breaks of the selected
 * child, and routes taps to the break editor, the breaks list screen, a recipe card or a video.
 * selectedChildId is the shared state: it is restored in onCreate, defaulted to the first child in
 * displayChildren, changed by child taps and saved in onSaveInstanceState. onStart draws the
 * children and an empty break list, then asks the active backend (Firestore or REST) for the
 * breaks. It subscribes to EventBus so that fetched breaks redraw the list and later children
 * updates redraw the strip and refetch.
 */
package com.synerio.toolkit.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.adapters.BreakAdapter;
import com.synerio.toolkit.adapters.StudentAdapter;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.auth.FirestoreManager;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.models.PaxBreakModel;
import com.synerio.toolkit.requests.noPlayService.FirebaseREST_APIService;
import com.synerio.toolkit.ui.activities.AddBreakActivity;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import java.util.ArrayList;
import java.util.List;

public class BreaksFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = BreaksFragment.class.getSimpleName();

    private RecyclerView studentsRecycler;
    private RecyclerView breaksRecycler;

    private StudentAdapter studentAdapter;
    private BreakAdapter breakAdapter;

    /**
     * Empty means no child is chosen yet, and loadBreaks skips fetching until one is.
     */
    private String selectedChildId = "";

    public BreaksFragment() {

    }

    /**
     * Handles network failures.
     */
    private void showConnectionError() {
        // Subscribed in onStart to ON_CONNECTION_FAILURE, so any failed fetch shows this long
        // toast.
        Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
    }

    /**
     * Handle the user clicking on a break to edit its contents.
     *
     * @param v RecyclerView item view
     */
    private void onEditClick(View v) {
        // The position indexes the adapter that displayBreaks last built, that is, the filtered
        // list now on screen.
        int position = breaksRecycler.getChildAdapterPosition(v);
        PaxBreakModel paxBreak = breakAdapter.getBreak(position);

        // Passes the texts in the app's current language, the hidden flag and the document id, so
        // the editor opens on this exact break.
        Intent intent = AddBreakActivity.createIntent(getActivity(), selectedChildId, paxBreak.getTitle(PaxisApplication.getLanguage()),
                paxBreak.getBody(PaxisApplication.getLanguage()), paxBreak.getHidden(), paxBreak.documentId);
        // onActivityResult only delegates to super, so request code 132 has no handling of its own
        // here.
        startActivityForResult(intent, 132);
        AnalyticsTracker.getInstance().logEvent("PAXBreak", "Edit");
    }

    /**
     * Handle child selection.
     *
     * @param view RecyclerView item view
     */
    private void onChildSelected(View view) {
        int position = studentsRecycler.getChildAdapterPosition(view);
        ChildModel child = studentAdapter.getStudent(position);
        selectedChildId = child.documentId;

        // Updates the highlight, then refetches; the new breaks arrive through the
        // subscribePaxBreaks subscription.
        studentAdapter.setSelectedId(selectedChildId);
        loadBreaks();
    }

    public static BreaksFragment newInstance() {
        return new BreaksFragment();
    }

    /**
     * Shows the list of breaks that relate to the selected child.
     *
     * @param paxBreaks list of breaks for the selected child
     */
    private void displayBreaks(List<PaxBreakModel> paxBreaks) {
        // A new layout manager and adapter are made on every delivery, replacing the whole list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        breaksRecycler.setLayoutManager(layoutManager);
        // Filters with the flag false, and the adapter below is likewise built in its non-edit
        // form.
        List<PaxBreakModel> allBreaks = PaxBreakModel.filterBreaks(paxBreaks, false);
        this.breakAdapter = new BreakAdapter(allBreaks,
                false, PaxisApplication.getLanguage(), this::onEditClick);
        breaksRecycler.setAdapter(breakAdapter);
    }

    /**
     * Load breaks for the selected child.
     */
    private void loadBreaks() {
        // With no child there is nothing to load; the ON_CHILDREN subscription calls this again
        // when children arrive.
        if (selectedChildId.equals("")) return;
        // Neither backend call returns the breaks; they reach displayBreaks through the
        // subscription registered in onStart.
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().listenPaxBreaks(selectedChildId);
        } else {
            FirebaseREST_APIService.getInstance().getPaxBreaks(selectedChildId);
        }
    }

    /**
     * Show the list of children so the user can select one to view their PAX breaks.
     */
    private void displayChildren() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        studentsRecycler.setLayoutManager(layoutManager);
        // Copies the shared children list, so the adapter holds its own list object.
        List<ChildModel> children = new ArrayList<>(PaxisApplication.children);
        // Falls back to the first child only when nothing is selected yet, so a restored or tapped
        // choice is kept. With no children the id stays empty and loadBreaks waits for them.
        if (selectedChildId.equals("") && children.size() > 0) {
            ChildModel firstChild = children.get(0);
            selectedChildId = firstChild.documentId;
        }

        // The adapter receives the selected id to mark that child in the strip.
        this.studentAdapter = new StudentAdapter(getActivity(), children, selectedChildId, this::onChildSelected);
        studentsRecycler.setAdapter(studentAdapter);
    }

    //region help
    private void showFirstVisitHelp() {
        // Defaults to true so help shows on the first visit only, and then the flag is stored as
        // false.
        if (PreferenceStore.getInstance().getDefaultBoolean("HELP_BREAKS_FIRST_VISIT", true)) {
            showHelp();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_BREAKS_FIRST_VISIT", false);
        }
    }

    /**
     * Show the help screen.
     */
    private void showHelp() {
        AnalyticsTracker.getInstance().logEvent("Help", "PAXBreaks");

        // The overlay views are looked up on each call; tapping the layer hides both of them
        // again.
        View view = getView();
        final View helpLayer = view.findViewById(R.id.helpLayer);
        final View helpText = view.findViewById(R.id.help_text);
        helpLayer.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        helpLayer.setOnClickListener(view1 -> {
            helpLayer.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        });
    }
    //endregion

    //region Android Life Cycle
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));
        // Switches on the three button ids wired in onViewCreated.
        switch (v.getId()) {
            case R.id.addBreak: {
                // Opens the breaks list for the current child in content_frame; the back-stack
                // entry lets Back return here.
                BreaksListFragment fragment = BreaksListFragment.newInstance(selectedChildId);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }
            case R.id.btnRecipe: {
                Intent intent = RecipeCardActivity.newIntent(getActivity(), getString(R.string.recipeCard_PAXBreaks));
                startActivity(intent);
                AnalyticsTracker.getInstance().logEvent("RecipeCard", "PAXBreaks");
                break;
            }
            case R.id.btnVideo:
                Intent intent = PlayVideoActivity.createIntent(getActivity(), getString(R.string.video_Breaks));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the help item is added to the options menu.
        this.setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // A restored id is non-empty, so displayChildren keeps it instead of the first child.
            selectedChildId = savedInstanceState.getString("CURRENT_CHILD_DOCUMENT_ID");
        }
    }

    @Override // Create an options menu with Help button
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paxbreaks, container, false);
    }

    @Override // Handle an options menu item
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            showHelp();
            Log.d(TAG, "onOptionsItemSelected: Help");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().setScreen(getActivity(), "PAX Breaks");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key onCreate reads back, so the selection survives recreation.
        outState.putString("CURRENT_CHILD_DOCUMENT_ID", selectedChildId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Choosing a default child must come before loadBreaks checks the id; the empty list shows
        // a fresh, empty adapter until the fetch answers.
        displayChildren();
        displayBreaks(new ArrayList<>());
        loadBreaks();

        // Children may load after onStart; the strip is then redrawn and breaks are fetched for
        // the possibly new default child.
        this.subscriptions.add(EventBus.getInstance().subscribeEvent("ON_CHILDREN", () -> {
            displayChildren();
            loadBreaks();
        }));
        this.subscriptions.add(EventBus.getInstance().subscribePaxBreaks(this::displayBreaks));
        this.subscriptions.add(EventBus.getInstance().subscribeEvent("ON_CONNECTION_FAILURE", this::showConnectionError));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These must be set before onStart, which comes later in the lifecycle and draws into both
        // recyclers.
        studentsRecycler = view.findViewById(R.id.rvStudents);
        breaksRecycler = view.findViewById(R.id.rvBreaks);

        view.findViewById(R.id.addBreak).setOnClickListener(this);
        view.findViewById(R.id.btnRecipe).setOnClickListener(this);
        view.findViewById(R.id.btnVideo).setOnClickListener(this);
        // Runs after the views exist, since showHelp looks up the overlay through getView.
        showFirstVisitHelp();
    }
    //endregion
}
