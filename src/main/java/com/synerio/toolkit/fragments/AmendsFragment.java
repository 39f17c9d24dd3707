/*
 * Shows a horizontal strip of the app's children and, below it, the amends of the selected child,
 * and routes taps to the amend editor, the amends list screen, a recipe card or a video.
 * selectedChildId is the shared state: it is restored in onCreate, defaulted to the first child in
 * displayChildren, changed by child taps and saved in onSaveInstanceState. onStart draws the
 * children and an empty amend list, then asks the active backend (Firestore or REST) for the
 * selected child's amends. It subscribes to EventBus so that fetched amends redraw the list and
 * later children updates redraw the strip and refetch.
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
import com.synerio.toolkit.adapters.AmendAdapter;
import com.synerio.toolkit.adapters.StudentAdapter;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.auth.FirestoreManager;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.models.AmendModel;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.requests.noPlayService.FirebaseREST_APIService;
import com.synerio.toolkit.ui.activities.AddAmendActivity;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import java.util.ArrayList;
import java.util.List;

public class AmendsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = AmendsFragment.class.getSimpleName();

    private RecyclerView studentsRecycler;
    private RecyclerView amendsRecycler;

    private StudentAdapter studentAdapter;
    private AmendAdapter amendAdapter;

    /**
     * Empty means no child is chosen yet; loadAmends does nothing while it stays empty.
     */
    private String selectedChildId = "";

    public AmendsFragment() {

    }

    /**
     * Handles network failures.
     */
    private void showConnectionError() {
        // Subscribed in onStart to the ON_CONNECTION_FAILURE event, so any failed fetch shows this
        // long toast.
        Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the user clicking on an amend to edit its content.
     *
     * @param v RecyclerView item view
     */
    private void onEditClick(View v) {
        // Maps the tapped item view to its index in the current adapter, which displayAmends
        // rebuilds on every new list, so the index refers to the filtered list now on screen.
        int position = amendsRecycler.getChildAdapterPosition(v);
        AmendModel amend = amendAdapter.getAmend(position);
        // Texts are taken in the app's current language, so the editor opens prefilled with what
        // the user sees, plus the hidden flag and the document id of the amend being edited.
        Intent intent = AddAmendActivity.createIntent(getActivity(), selectedChildId,
                amend.getTitle(PaxisApplication.getLanguage()), amend.getBody(PaxisApplication.getLanguage()),
                amend.getHidden(), amend.documentId);
        // onActivityResult only delegates to super, so request code 132 gets no handling of its
        // own here.
        startActivityForResult(intent, 132);
        AnalyticsTracker.getInstance().logEvent("Amends", "Edit");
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

        // Moves the highlight in the strip first, then refetches; the new list arrives through the
        // amends subscription and replaces the old one.
        studentAdapter.setSelectedId(selectedChildId);
        loadAmends();
    }

    public static AmendsFragment newInstance() {
        return new AmendsFragment();
    }

    /**
     * Shows the list of amends that relate to the selected child.
     *
     * @param amends list of amends for the selected child
     */
    private void displayAmends(List<AmendModel> amends) {
        // A new layout manager and adapter are made on each call, so every delivery replaces the
        // whole list rather than updating it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        amendsRecycler.setLayoutManager(layoutManager);
        // Filters with the flag false, the value AmendsListFragment uses outside Edit mode.
        List<AmendModel> allAmends = AmendModel.filterAmends(amends, false);
        // The adapter is built in its non-edit form, and a tap on any item goes to onEditClick.
        this.amendAdapter = new AmendAdapter(allAmends,
                false, PaxisApplication.getLanguage(), this::onEditClick);
        amendsRecycler.setAdapter(amendAdapter);
    }

    /**
     * Load amends for the selected child.
     */
    private void loadAmends() {
        // With no child selected there is nothing to fetch; the ON_CHILDREN subscription calls
        // this again once children arrive.
        if (selectedChildId.equals("")) return;
        // Neither backend call returns the list; the result reaches displayAmends through the
        // subscribeAmends subscription registered in onStart.
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().listenAmends(selectedChildId);
        } else {
            FirebaseREST_APIService.getInstance().getAmends(selectedChildId);
        }
    }

    /**
     * Show the list of children so the user can select one to view their Amends.
     */
    private void displayChildren() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        studentsRecycler.setLayoutManager(layoutManager);
        // Copies the shared children list, so the adapter holds its own list object rather than
        // PaxisApplication.children itself.
        List<ChildModel> children = new ArrayList<>(PaxisApplication.children);
        // Falls back to the first child only when nothing is selected yet, so a restored or tapped
        // choice is kept. With no children the id stays empty and loadAmends waits for them.
        if (selectedChildId.equals("") && children.size() > 0) {
            ChildModel firstChild = children.get(0);
            selectedChildId = firstChild.documentId;
        }

        // The adapter receives the selected id so it can mark that child in the strip.
        this.studentAdapter = new StudentAdapter(getActivity(), children, selectedChildId, this::onChildSelected);
        studentsRecycler.setAdapter(studentAdapter);
    }

    //region help
    private void showFirstVisitHelp() {
        // The preference defaults to true, so help appears on the first visit only; writing false
        // afterwards stops it from showing again.
        if (PreferenceStore.getInstance().getDefaultBoolean("HELP_AMENDS_FIRST_VISIT", true)) {
            showHelp();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_AMENDS_FIRST_VISIT", false);
        }
    }

    /**
     * Show the help screen.
     */
    private void showHelp() {
        AnalyticsTracker.getInstance().logEvent("Help", "Amends");

        // The overlay views are looked up on each call; tapping the dark layer hides both of them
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
        // Switches on the ids of the three buttons wired to this listener in onViewCreated.
        switch (v.getId()) {
            case R.id.addAmend: {
                // Opens the amends list for the current child, replacing content_frame; adding to
                // the back stack lets Back return to this screen.
                AmendsListFragment fragment = AmendsListFragment.newInstance(selectedChildId);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            }
            case R.id.btnRecipe: {
                Intent intent = RecipeCardActivity.newIntent(getActivity(), getString(R.string.recipeCard_PAXAmends));
                startActivity(intent);
                AnalyticsTracker.getInstance().logEvent("RecipeCard", "Amends");
                break;
            }
            case R.id.btnVideo:
                Intent intent = PlayVideoActivity.createIntent(getActivity(), getString(R.string.video_Amends));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the help item appears.
        this.setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // A restored id is non-empty, so displayChildren keeps it instead of falling back to
            // the first child.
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
        return inflater.inflate(R.layout.fragment_pax_amends, container, false);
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
        AnalyticsTracker.getInstance().setScreen(getActivity(), "Amends");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key onCreate reads, which preserves the selection across
        // recreation.
        outState.putString("CURRENT_CHILD_DOCUMENT_ID", selectedChildId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // displayChildren runs first so a default child is chosen before loadAmends checks the id;
        // the empty list gives a fresh adapter until the fetch answers.
        displayChildren();
        displayAmends(new ArrayList<>());
        loadAmends();

        // Children can arrive after onStart; the strip is then redrawn and the amends are fetched
        // for the possibly new default child.
        this.subscriptions.add(EventBus.getInstance().subscribeEvent("ON_CHILDREN", () -> {
            displayChildren();
            loadAmends();
        }));
        this.subscriptions.add(EventBus.getInstance().subscribeAmends(this::displayAmends));
        this.subscriptions.add(EventBus.getInstance().subscribeEvent("ON_CONNECTION_FAILURE", this::showConnectionError));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These fields must be set here, because onStart, which comes later in the lifecycle,
        // draws into them.
        studentsRecycler = view.findViewById(R.id.rvStudents);
        amendsRecycler = view.findViewById(R.id.rvAmends);

        view.findViewById(R.id.addAmend).setOnClickListener(this);
        view.findViewById(R.id.btnRecipe).setOnClickListener(this);
        view.findViewById(R.id.btnVideo).setOnClickListener(this);
        showFirstVisitHelp();
    }
}
