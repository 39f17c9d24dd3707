/*
 * Shows one child's amends full screen, opened with the child's id as an argument, in a Read or an
 * Edit mode switched from the options menu. In Read mode, tapping an amend or choosing Add opens
 * AddAmendActivity. In Edit mode, the adapter is built in its edit form, Save sends each shown
 * amend to BackendRouter, and Back is held by a dialog. Loaded lists arrive through EventBus into
 * allAmends, and each mode change redraws from allAmends through a Gson copy, so the adapter's
 * list never shares objects with allAmends. mode must be non-null whenever the menu is built or a
 * list is drawn, and onActivityCreated sets it to Read.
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
import com.synerio.toolkit.adapters.AmendAdapter;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.auth.FirestoreManager;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.models.AmendModel;
import com.synerio.toolkit.requests.noPlayService.FirebaseREST_APIService;
import com.synerio.toolkit.ui.activities.AddAmendActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AmendsListFragment extends BaseFragment implements BackPressHandler {
    private static final String TAG = AmendsListFragment.class.getSimpleName();

    /**
     * States that this fragment operates in.
     */
    private enum ViewMode {
        /**
         * Taps open the editor, and the menu offers Add.
         */
        Read,
        /**
         * Taps are ignored, and the menu offers Cancel and Save.
         */
        Edit    // For updating Amends
    }

    /**
     * Read from the fragment arguments in onCreate and used unchanged for every load, edit and
     * save.
     */
    private String childId;
    /**
     * amends is the list handed to the adapter and the one Save writes. allAmends is the last
     * loaded or saved list, redrawn on every mode change.
     */
    private List<AmendModel> amends;
    private List<AmendModel> allAmends;
    private RecyclerView amendsRecycler;
    private AmendAdapter amendAdapter;

    /**
     * The current operating mode.
     */
    private ViewMode mode;

    public AmendsListFragment() {

    }

    /**
     * Launch Amend Editor.
     *
     * @param childId student identifier
     * @param title   title of the amend
     * @param body    amend text
     * @param hidden  should this amend be hidden?
     * @param docId   amend identifier
     */
    private void launchAmendEditor(String childId, String title, String body, boolean hidden, String docId) {
        // onActivityResult only delegates to super, so request code 1321 gets no handling here;
        // refreshed data comes from the amends subscription instead.
        Intent intent = AddAmendActivity.createIntent(getActivity(), childId, title, body, hidden, docId);
        startActivityForResult(intent, 1321);
    }

    /**
     * Network has successfully retrieved the list of a student's amends.
     *
     * @param amends list of amends
     */
    private void onAmendsLoaded(List<AmendModel> amends) {
        // Redraws in the current mode, so a list that arrives during Edit mode also replaces the
        // working copy in this.amends.
        this.allAmends = amends;
        displayAmends(allAmends);
    }

    /**
     * Handles network failures.
     */
    private void showConnectionError() {
        Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the user clicking on an amend to edit its content.
     *
     * @param v RecyclerView item view
     */
    private void onAmendClick(View v) {
        int position = amendsRecycler.getChildAdapterPosition(v);
        AmendModel amend = amendAdapter.getAmend(position);
        // Only Read mode opens the editor; in Edit mode a tap on an item is left to the adapter.
        if (mode == ViewMode.Read) {
            launchAmendEditor(childId, amend.getTitle(PaxisApplication.getLanguage()), amend.getBody(PaxisApplication.getLanguage()),
                    amend.getHidden(), amend.documentId);
            AnalyticsTracker.getInstance().logEvent("Amends", "Edit");
        }
    }

    public static AmendsListFragment newInstance(String childId) {
        AmendsListFragment fragment = new AmendsListFragment();
        Bundle args = new Bundle();
        // The same key onCreate reads back into childId.
        args.putString("SELECTED_CHILD_DOCUMENT_ID", childId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Load amends for the selected child.
     */
    private void loadAmends() {
        // Nothing is returned; the list reaches onAmendsLoaded through the subscription made in
        // onStart.
        if (AuthManager.getInstance().isUsingFirebase()) {
            FirestoreManager.getInstance().listenAmends(childId);
        } else {
            FirebaseREST_APIService.getInstance().getAmends(childId);
        }
    }

    /**
     * Shows the list of amends that relate to the selected child.
     *
     * @param amends list of amends for the selected child
     */
    private void displayAmends(List<AmendModel> amends) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        amendsRecycler.setLayoutManager(layoutManager);

        // Serialising the filtered list to JSON and parsing it back creates new AmendModel
        // objects, so this.amends (for example, three amends) holds three distinct copies with the
        // same serialised fields and leaves allAmends as loaded.
        Gson gsonStore = new Gson();
        Gson gson = new Gson();
        // The filter flag is true only in Edit mode, so the set of amends shown can differ between
        // modes.
        String list = gsonStore.toJson(AmendModel.filterAmends(amends, mode == ViewMode.Edit));
        Type type = new TypeToken<ArrayList<AmendModel>>() {
        }.getType();

        this.amends = gson.fromJson(list, type);
        // The adapter gets the copied list, so Save later writes exactly the objects the adapter
        // displayed.
        this.amendAdapter = new AmendAdapter(this.amends,
                mode == ViewMode.Edit, PaxisApplication.getLanguage(), this::onAmendClick);
        amendsRecycler.setAdapter(amendAdapter);
    }

    private void setMode(ViewMode newMode) {
        Log.d(TAG, "setState " + newMode.toString());
        mode = newMode;

        // Both modes redraw the same way; the difference comes from displayAmends reading mode for
        // the filter and the adapter's edit flag.
        switch (this.mode) {
            case Read:
            case Edit:
                displayAmends(allAmends);
                break;
        }
        // Rebuilds the options menu, so onCreateOptionsMenu swaps between the Read items and
        // Cancel/Save.
        getActivity().invalidateOptionsMenu();
    }

    //region help
    private void showFirstVisitHelp() {
        // Defaults to true, so help shows on the first visit only, and then the flag is stored as
        // false.
        if (PreferenceStore.getInstance().getDefaultBoolean("HELP_AMENDS_LIST_FIRST_VISIT", true)) {
            showHelp();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_AMENDS_LIST_FIRST_VISIT", false);
        }
    }

    /**
     * Show the help screen.
     */
    private void showHelp() {
        AnalyticsTracker.getInstance().logEvent("Help", "Amends");

        View view = getView();
        final View helpLayer = view.findViewById(R.id.helpLayer);
        final View helpText = view.findViewById(R.id.help_text);
        // This screen's help also has an arrow, which is shown and hidden together with the layer
        // and text.
        final View arrow = view.findViewById(R.id.ivArrow);
        helpLayer.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);
        helpLayer.setOnClickListener(view1 -> {
            helpLayer.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        });
    }
    //endregion

    //region BackPressHandler
    @Override
    public boolean canPopBack() {
        // Returning false keeps the fragment on Back while editing; the dialog's OK does nothing
        // else, so leaving needs Cancel or Save first.
        if (mode == ViewMode.Edit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.editState_Message);
            builder.setPositiveButton(R.string.dialog_OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            return false;
        }
        return true;
    }
    //endregion

    //region Android Life Cycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);
        // Sets the first mode, which also draws the still-empty allAmends so the recycler has an
        // adapter before any data arrives.
        setMode(ViewMode.Read);
        showFirstVisitHelp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // The arguments come from newInstance; a fragment created another way has no arguments
        // here.
        this.childId = this.getArguments().getString("SELECTED_CHILD_DOCUMENT_ID");
        // Starts empty so that the setMode call in onActivityCreated has a list to draw before
        // loading finishes.
        this.allAmends = new ArrayList<>();
    }

    @Override // Create an options menu with Help button
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Chooses the menu by mode: the read-mode menu with Add made visible, or Cancel/Save while
        // editing.
        switch (mode) {
            case Read:
                inflater.inflate(R.menu.class_read_mode, menu);
                menu.findItem(R.id.action_add).setVisible(true);
                break;
            case Edit:
                inflater.inflate(R.menu.menu_cancel_save, menu);
                break;
        }

        // Help is added in both modes.
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_amends_list, container, false);
        // Captured here, because displayAmends runs from onActivityCreated and needs the recycler
        // already found.
        amendsRecycler = view.findViewById(R.id.amends_recycler_view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                // Empty title, body and document id, with hidden set to false, open the editor for
                // a new amend.
                launchAmendEditor(childId, "", "", false, "");
                AnalyticsTracker.getInstance().logEvent("Amends", "Add");
                return true;
            case R.id.action_cancel:
                // Returns to Read without saving; the redraw copies allAmends again, so the shown
                // list returns to the last loaded or saved state.
                setMode(ViewMode.Read);
                return true;
            case R.id.action_edit:
                setMode(ViewMode.Edit);
                return true;
            case R.id.action_help:
                showHelp();
                Log.d(TAG, "onOptionsItemSelected: Help");
                return true;
            case R.id.action_save:
                // One backend call per shown amend, then back to Read, which redraws the saved
                // list.
                for (AmendModel amend : this.amends) {
                    // Each call is made without checking a result here, and Read mode follows
                    // straight away.
                    BackendRouter.updatePaxAmend(childId, amend);
                }
                // allAmends now points to the same list the adapter used; the next setMode draws a
                // fresh copy from it.
                this.allAmends = this.amends;
                setMode(ViewMode.Read);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The fetch is requested here, and its result is delivered to onAmendsLoaded by the
        // subscription that follows.
        this.loadAmends();
        this.subscriptions.add(EventBus.getInstance().subscribeAmends(this::onAmendsLoaded));
        this.subscriptions.add(EventBus.getInstance().subscribeEvent("ON_CONNECTION_FAILURE", this::showConnectionError));
    }
    //endregion
}
