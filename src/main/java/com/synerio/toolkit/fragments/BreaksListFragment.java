/*
 * Shows a child's breaks in a RecyclerView, in either a read mode or an edit mode, and opens
 * AddBreakActivity to add a break or change one. onStart requests the breaks from Firestore or the
 * REST service, as AuthManager decides. onBreaksLoaded stores each list the EventBus delivers in
 * cachedBreaks and redraws it. displayBreaks always rebuilds from one given list: it filters it by
 * mode, copies it into breaks and gives that copy to the adapter. Save sends every entry in breaks
 * to BackendRouter, and cancel only redraws from cachedBreaks. While editing, the back press is
 * refused and the menu shows cancel and save.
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synerio.toolkit.BackPressHandler;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.auth.FirestoreManager;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.models.PaxBreakModel;
import com.synerio.toolkit.adapters.BreakAdapter;
import com.synerio.toolkit.requests.noPlayService.FirebaseREST_APIService;
import com.synerio.toolkit.ui.activities.AddBreakActivity;

import java.util.ArrayList;
import java.util.List;

public class BreaksListFragment extends BaseFragment implements BackPressHandler {

    private static final String TAG = BreaksListFragment.class.getSimpleName();

    /**
     * Read from the fragment arguments in onCreate; every fetch, every save and every
     * AddBreakActivity intent is scoped to this id.
     */
    private String childDocumentId;
    private RecyclerView recyclerView;
    private BreakAdapter adapter;
    /**
     * Changed only in setState; displayBreaks, the options menu, row clicks and canPopBack all
     * read it.
     */
    private Mode mode;
    /**
     * The last list the EventBus delivered, or the list just saved; it starts empty so setState
     * can draw before any data arrives.
     */
    private List<PaxBreakModel> cachedBreaks;
    /**
     * The JSON copy of the filtered list that the current adapter shows; save iterates this list,
     * not cachedBreaks.
     */
    private List<PaxBreakModel> breaks;

    private enum Mode {
        Read, Edit
    }

    public BreaksListFragment() {
    }

    /**
     * onCreate reads the child id from these arguments, so creating the fragment with the empty
     * constructor leaves getArguments() null there.
     */
    public static BreaksListFragment newInstance(String childDocumentId) {
        BreaksListFragment fragment = new BreaksListFragment();
        Bundle args = new Bundle();
        args.putString("SELECTED_CHILD_DOCUMENT_ID", childDocumentId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        childDocumentId = getArguments().getString("SELECTED_CHILD_DOCUMENT_ID");
        cachedBreaks = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_paxbreaks_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.breaks_recycler_view);

        return view;
    }

    @Override
    public boolean canPopBack() {
        // Refusing the pop while editing keeps the edits in breaks from being lost. The dialog's
        // OK button only closes it, so the user has to leave edit mode through save or cancel.
        if (mode == Mode.Edit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.editState_Message);
            builder.setPositiveButton(R.string.dialog_OK, null);
            builder.create().show();

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.app_name);

        // Sets mode, which onCreateOptionsMenu switches on, and draws the still-empty
        // cachedBreaks.
        setState(Mode.Read);

        showHelpIfFirstVisit();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only starts the request; the list on screen changes in onBreaksLoaded, whenever the
        // subscription below delivers breaks.
        fetchBreaks();

        subscriptions.add(EventBus.getInstance().subscribePaxBreaks(this::onBreaksLoaded));
        subscriptions.add(EventBus.getInstance().subscribeEvent("ON_CONNECTION_FAILURE", this::showNoConnectionToast));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Edit mode inflates cancel/save; read mode inflates the read-mode menu and forces its add
        // item visible.
        switch (mode) {
            case Edit:
                inflater.inflate(R.menu.menu_cancel_save, menu);
                break;
            case Read:
                inflater.inflate(R.menu.class_read_mode, menu);
                MenuItem addMenuItem = menu.findItem(R.id.action_add);
                addMenuItem.setVisible(true);
                break;
        }
        inflater.inflate(R.menu.menu_help, menu);    //Always show help
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                // An empty title, body and break id with hidden false make AddBreakActivity create
                // a new break rather than edit one.
                openBreakActivity(childDocumentId, "", "", false, "");
                AnalyticsTracker.getInstance().logEvent("PAXBreak", "Add");

                return true;
            case R.id.action_edit:
                setState(Mode.Edit);
                return true;
            case R.id.action_save:
                // Each break in the edited copy is sent in its own call; three listed breaks mean
                // three updatePaxBreak calls.
                for (PaxBreakModel model : breaks) {
                    BackendRouter.updatePaxBreak(childDocumentId, model);
                }

                // Back in read mode the list is rebuilt from the saved breaks.
                cachedBreaks = breaks;
                setState(Mode.Read);
                return true;
            // Cancel needs no undo step: setState redraws from cachedBreaks, and the adapter's
            // copies, with any edits in them, are dropped.
            case R.id.action_cancel:
                setState(Mode.Read);
                return true;
            case R.id.action_help:
                showHelp();
                Log.d(TAG, "onOptionsItemSelected: Help");
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * mode must be assigned before displayBreaks runs, because the filter and the adapter's edit
     * flag both read it. Both switch cases are empty, so both modes go through the same redraw and
     * menu rebuild.
     */
    private void setState(Mode mode) {
        Log.d(TAG, "setState " + mode.toString());

        this.mode = mode;
        switch (mode) {
            case Edit:

                break;

            case Read:

                break;
        }

        displayBreaks(cachedBreaks);

        // Makes onCreateOptionsMenu run again, so the menu matches the new mode.
        getActivity().invalidateOptionsMenu();
    }

    private void fetchBreaks() {
        if (AuthManager.getInstance().isUsingFirebase())
            FirestoreManager.getInstance().listenPaxBreaks(childDocumentId);
        else
            FirebaseREST_APIService.getInstance().getPaxBreaks(childDocumentId);
    }

    /**
     * Each delivery replaces the cache and redraws at once, in whichever mode is current.
     */
    private void onBreaksLoaded(List<PaxBreakModel> breakModels) {
        cachedBreaks = breakModels;
        displayBreaks(breakModels);
    }

    /**
     * Creates a new layout manager and a new adapter on every call. filterBreaks gets true in edit
     * mode. The toJson/fromJson round trip with an ArrayList TypeToken makes breaks a new list of
     * new PaxBreakModel objects, separate from the ones cachedBreaks holds.
     */
    private void displayBreaks(List<PaxBreakModel> breakModels) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        Gson firebaseGson = new Gson();
        Gson adapterGson = new Gson();
        // Copies the filtered breaks through JSON so the adapter edits its own instances
        breaks = adapterGson.fromJson(firebaseGson.toJson(PaxBreakModel.filterBreaks(breakModels, mode == Mode.Edit)),
                new TypeToken<ArrayList<PaxBreakModel>>() {
                }.getType());

        // The click handler receives the row's view; onBreakClicked turns that view back into a
        // break.
        adapter = new BreakAdapter(breaks, mode == Mode.Edit, PaxisApplication.getLanguage(), view -> onBreakClicked(view));
        recyclerView.setAdapter(adapter);
    }

    private void onBreakClicked(View view) {
        // The clicked view is mapped to its adapter position, which indexes into the current
        // adapter's breaks.
        int itemPosition = recyclerView.getChildAdapterPosition(view);
        final PaxBreakModel breakModel = adapter.getBreak(itemPosition);

        // Clicks do nothing in edit mode. In read mode the break's title and body in the current
        // language, its hidden flag and its document id are passed on, so AddBreakActivity edits
        // this break.
        if (mode == Mode.Read) {
            openBreakActivity(childDocumentId,
                    breakModel.getTitle(PaxisApplication.getLanguage()),
                    breakModel.getBody(PaxisApplication.getLanguage()),
                    breakModel.getHidden(),
                    breakModel.documentId
            );

            AnalyticsTracker.getInstance().logEvent("PAXBreak", "Edit");
        }
    }

    private void openBreakActivity(String childDocumentId, String title, String body, boolean hidden, String breakDocumentId) {
        Intent intent = AddBreakActivity.createIntent(getActivity(), childDocumentId, title, body, hidden, breakDocumentId);
        // onActivityResult only forwards to super, so no result from this request is read here.
        startActivityForResult(intent, 1321);
    }

    private void showNoConnectionToast() {
        Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
    }

    private void showHelpIfFirstVisit() {
        // The default of true makes a missing key count as a first visit. The flag is cleared
        // right after the help is shown, so the help opens by itself once; after that it opens
        // only from the menu.
        if (PreferenceStore.getInstance().getDefaultBoolean("HELP_BREAKS_LIST_FIRST_VISIT", true)) {
            showHelp();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_BREAKS_LIST_FIRST_VISIT", false);
        }
    }

    private void showHelp() {
        AnalyticsTracker.getInstance().logEvent("Help", "PAXBreaks");
        // Needs the fragment's view, so it can run only after onCreateView. Tapping the layer
        // hides the layer, the text and the arrow together.
        View layer = getView().findViewById(R.id.helpLayer);
        View text = getView().findViewById(R.id.help_text);
        View arrow = getView().findViewById(R.id.ivArrow);
        layer.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);
        layer.setOnClickListener(v -> {
            layer.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
