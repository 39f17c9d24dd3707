/*
 * Shows one prize for reading or editing and saves changes to the backend. The prize arrives as a
 * Gson JSON string in the fragment arguments and is parsed in onCreate. onActivityCreated then
 * fills the name and directions fields and two selectable tag lists from that prize and from the
 * app-wide tag collections. Selected private tag GUIDs and public tag IDs live in two lists that
 * the tag click handlers and savePrize share. Any text change or tag toggle switches to Edit mode,
 * which reports a drawer state through the attached ResultCallback and rebuilds the options menu
 * so cancel and save appear.
 */
package com.synerio.toolkit.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.synerio.toolkit.BackPressHandler;
import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.R;
import com.synerio.toolkit.ResultCallback;
import com.synerio.toolkit.adapters.SelectableAdapter;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.models.PrizeModel;
import com.synerio.toolkit.models.PrizeTagsModel;
import com.synerio.toolkit.models.TagModel;
import com.synerio.toolkit.ui.activities.PrivateTagsActivity;

import java.util.ArrayList;
import java.util.List;

public class PrizeEditFragment extends BaseFragment implements View.OnClickListener, BackPressHandler, TextWatcher {

    private static final String TAG = PrizeEditFragment.class.getSimpleName();
    private EditText nameEdit;
    private EditText directionsEdit;
    private View editButton;
    private PrizeModel prize;
    /**
     * Null until the first setMode call; both canPopBack and onCreateOptionsMenu treat null like
     * Read.
     */
    private ViewMode mode;
    private ResultCallback callback;
    /**
     * Both selection lists start empty in onActivityCreated and are reassigned from the stored
     * prize by populateFields when a prize exists.
     */
    private ArrayList<String> selectedPrivateTagGuids;
    private ArrayList<String> selectedPublicTagIds;
    /**
     * True for a new prize or a private one; when false, tag clicks are ignored and both text
     * fields are made non-focusable.
     */
    private boolean isEditable;
    private RecyclerView privateTagsList;
    private RecyclerView publicTagsList;
    private SelectableAdapter<String> privateTagsAdapter;
    private SelectableAdapter<String> publicTagsAdapter;

    /**
     * Reloads the fields and both selections from the stored prize, so calling it again (as cancel
     * does) discards unsaved edits; a new prize leaves everything untouched.
     */
    private void populateFields() {
        if (prize != null) {
            nameEdit.setText(prize.getName(PaxisApplication.getLanguage()));
            directionsEdit.setText(prize.getDirections(PaxisApplication.getLanguage()));
            // Private membership is derived from the global prize-tag list rather than stored on
            // the prize itself, while public tags come from the prize.
            this.selectedPrivateTagGuids = PrizeTagsModel.getTagGUIDsByPrize(prize, PaxisApplication.prizeTags);
            this.selectedPublicTagIds = prize.getTagsAsList();
        }
    }

    private String joinSelectedTags() {
        // Joined with a bare comma, the form PrizeModel.getTagsAsList splits; ["3", "7"] becomes "3,7".
        return String.join(",", this.selectedPublicTagIds);
    }

    private enum ViewMode {
        Read, Edit
    }

    /**
     * A null prize is serialized as JSON null and parsed back as null in onCreate, which is how a
     * new prize is signalled.
     */
    public static PrizeEditFragment newInstance(PrizeModel prize) {
        PrizeEditFragment fragment = new PrizeEditFragment();

        Bundle args = new Bundle();
        Gson parser = new Gson();
        String prizeDocument = parser.toJson(prize);
        args.putString("PRIZE_MODEL", prizeDocument);
        fragment.setArguments(args);

        return fragment;
    }

    private void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Edit maps to DrawerState.Prize and Read to DrawerState.None; invalidating the menu makes
     * onCreateOptionsMenu run again for the new mode.
     */
    private void setMode(ViewMode mode) {
        this.mode = mode;
        callback.onResult(mode == ViewMode.Edit ? MainActivity.DrawerState.Prize : MainActivity.DrawerState.None);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Builds one row per global prize tag, pre-selected when its GUID is in the current selection;
     * also rerun on ON_PRIZE_TAGS and on cancel, rebuilding from the selection list.
     */
    private void setupPrivateTags() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.privateTagsList.setLayoutManager(layoutManager);

        List<SelectableAdapter.SelectableItem<String>> tags = new ArrayList<>();
        for (PrizeTagsModel tag : PaxisApplication.prizeTags) {
            // The GUID is the row's value, which the click handler reads back through getItem.
            tags.add(new SelectableAdapter.SelectableItem<String>(tag.getName(), selectedPrivateTagGuids.contains(tag.getGUID()), tag.getGUID()));
        }
        this.privateTagsAdapter = new SelectableAdapter<>(tags, this::onPrivateTagClicked);
        this.privateTagsList.setAdapter(privateTagsAdapter);
    }

    private void setupPublicTags() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.publicTagsList.setLayoutManager(layoutManager);

        List<SelectableAdapter.SelectableItem<String>> tags = new ArrayList<>();
        for (TagModel tag : PaxisApplication.tags) {
            // Public rows carry the tag ID as value and show the name in the current language.
            tags.add(new SelectableAdapter.SelectableItem<String>(tag.getTagName(PaxisApplication.getLanguage()), selectedPublicTagIds.contains(tag.getTagID()), tag.getTagID()));
        }
        this.publicTagsAdapter = new SelectableAdapter<>(tags, this::onPublicTagClicked);
        this.publicTagsList.setAdapter(publicTagsAdapter);
    }

    /**
     * Rejects the save when no tag of either kind is selected or the name is empty; one private
     * tag with no public tags passes.
     */
    private void savePrize() {
        boolean isAlert = (this.selectedPublicTagIds.size() <= 0 && this.selectedPrivateTagGuids.size() <= 0) || nameEdit.getText().length() <= 0 || directionsEdit.getText().length() < 0;
        if (isAlert) {
            Toast.makeText(getActivity(), R.string.submitprize_Alert, Toast.LENGTH_LONG).show();
            return;
        }
        String publicTags = joinSelectedTags();
        // A fresh model is built from the fields, the current user's uid and the language, with
        // public tags as a comma-joined string.
        PrizeModel editedPrize = new PrizeModel(AuthManager.getInstance().getUid(), directionsEdit.getText().toString(), nameEdit.getText().toString(), publicTags, PaxisApplication.getLanguage());
        // For an existing prize the old prize ID and documentId are copied over; a new prize keeps
        // whatever the constructor set.
        if (prize != null) {
            editedPrize.setPrizeID(prize.getPrizeID());
            editedPrize.documentId = prize.documentId;
        }

        BackendRouter.addUpdatePrize(editedPrize);

        // Removes the prize ID from every unselected private tag, writing only those that actually
        // held it. Example: prize in tags A and B, selection B and C: A loses it and is written; B
        // and C are skipped here.
        for (PrizeTagsModel model : PaxisApplication.prizeTags) {
            if (!selectedPrivateTagGuids.contains(model.getGUID())) {
                boolean removed = model.getPrizes().remove(editedPrize.getPrizeID());
                if (removed) {
                    BackendRouter.updatePrizeTags(model.documentId, model);
                }
            }
        }

        // Adds the prize ID to selected tags that lack it. Continuing the example: C gains it and
        // is written, while B already has it and is not written again.
        for (String guid : selectedPrivateTagGuids) {
            PrizeTagsModel model = PrizeTagsModel.getPrizeTagByGUID(PaxisApplication.prizeTags, guid);
            if (!model.getPrizes().contains(editedPrize.getPrizeID())) {
                model.getPrizes().add(editedPrize.getPrizeID());
                BackendRouter.updatePrizeTags(model.documentId, model);
            }
        }

        setMode(ViewMode.Read);
        FileUtils.hideKeyboard(getActivity());

        // A new prize leaves the screen 4 * 1000 = 4000 ms after saving, which leaves time for the
        // Read-mode screen to show.
        if (prize == null) {
            new Handler().postDelayed(this::goBack, 4 * 1000);
        }
    }

    /**
     * Toggles the tapped row, then removes its GUID and adds it back only if now selected, so the
     * list never holds a duplicate. Example: selected [g1]; tapping g1 gives [], and tapping g2
     * gives [g1, g2].
     */
    private void onPrivateTagClicked(View v) {
        if (isEditable) {
            int pos = privateTagsList.getChildAdapterPosition(v);
            Log.d(TAG, "onClick: " + pos);
            privateTagsAdapter.setSelected(pos, !privateTagsAdapter.isSelected(pos));
            selectedPrivateTagGuids.remove(privateTagsAdapter.getItem(pos));
            if (privateTagsAdapter.isSelected(pos)) {
                selectedPrivateTagGuids.add(privateTagsAdapter.getItem(pos));
            }
            // Any toggle counts as an edit, so save and cancel appear.
            setMode(ViewMode.Edit);
        }
    }

    /**
     * Same toggle rule as the private list, applied to public tag IDs.
     */
    private void onPublicTagClicked(View v) {
        if (isEditable) {
            int pos = publicTagsList.getChildAdapterPosition(v);
            Log.d(TAG, "onClick: " + pos);
            publicTagsAdapter.setSelected(pos, !publicTagsAdapter.isSelected(pos));
            selectedPublicTagIds.remove(publicTagsAdapter.getItem(pos));
            if (publicTagsAdapter.isSelected(pos)) {
                selectedPublicTagIds.add(publicTagsAdapter.getItem(pos));
            }
            setMode(ViewMode.Edit);
        }
    }

    /**
     * Reports false only while in Edit mode.
     */
    @Override
    public boolean canPopBack() {
        return mode != ViewMode.Edit;
    }

    /**
     * The selection lists are created before populateFields because a new prize leaves them
     * untouched. Text listeners are attached after the fields are filled so the initial setText
     * does not enter Edit mode. The adapters are built last so their rows reflect the loaded
     * selection.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);

        View root = getView();

        this.nameEdit = (EditText) root.findViewById(R.id.etName);
        this.directionsEdit = (EditText) root.findViewById(R.id.etDirections);
        this.editButton = root.findViewById(R.id.tvEdit);
        this.editButton.setOnClickListener(this);

        this.privateTagsList = root.findViewById(R.id.rvTagsPrivate);
        this.publicTagsList = root.findViewById(R.id.rvTagsPublic);

        this.selectedPrivateTagGuids = new ArrayList<>();
        this.selectedPublicTagIds = new ArrayList<>();

        populateFields();
        nameEdit.addTextChangedListener(this);
        directionsEdit.addTextChangedListener(this);
        setupPrivateTags();
        setupPublicTags();

        // Existing non-private prizes open read-only, with the edit button hidden.
        isEditable = prize == null || prize.isPrivatePrize();
        if (!isEditable) {
            editButton.setVisibility(View.GONE);
            nameEdit.setFocusable(false);
            directionsEdit.setFocusable(false);
        }

        // A new prize starts in Edit so save is available at once.
        if (prize == null) {
            setMode(ViewMode.Edit);
        }
    }

    /**
     * The host must implement ResultCallback or attaching throws; setMode relies on this callback,
     * and onDetach clears it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultCallback) {
            this.callback = (ResultCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ResultCallback");
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));
        switch (v.getId()) {
            case R.id.tvEdit:
                // Opens the private tags screen with request code 0.
                Intent intent = PrivateTagsActivity.newIntent(getActivity());
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        Gson parser = new Gson();
        // Reads the same PRIZE_MODEL key that newInstance writes; a missing arguments bundle is
        // not handled here.
        this.prize = parser.fromJson(args.getString("PRIZE_MODEL"), PrizeModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The cancel/save menu exists only in Edit mode; Read mode shows no items from this
        // fragment.
        if (mode == ViewMode.Edit) {
            inflater.inflate(R.menu.menu_cancel_save, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submitprize, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cancel:
                callback.onResult(MainActivity.DrawerState.None);
                FileUtils.hideKeyboard(getActivity());
                // Mode is set directly first so the menu logic sees Read before anything else
                // runs.
                this.mode = ViewMode.Read;
                if (prize != null) {
                    // Reloading fields with text listeners attached fires onTextChanged and flips
                    // back to Edit, so setMode(Read) has to come after the reload.
                    populateFields();
                    setupPrivateTags();
                    setupPublicTags();
                    setMode(ViewMode.Read);
                    nameEdit.clearFocus();
                    directionsEdit.clearFocus();

                } else {
                    // Cancelling a new prize has nothing to restore, so the screen is left.
                    getActivity().onBackPressed();
                }
                return true;
            case R.id.action_save:
                savePrize();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each subscription goes into the inherited subscriptions collection. Tag data events
        // rebuild the matching list from the current selection, and connection failures show a
        // toast.
        subscriptions.add(EventBus.getInstance().subscribeEvent("ON_TAGS", this::setupPublicTags));
        subscriptions.add(EventBus.getInstance().subscribeEvent("ON_PRIZE_TAGS", this::setupPrivateTags));
        subscriptions.add(EventBus.getInstance().subscribeEvent("ON_CONNECTION_FAILURE", this::showConnectionError));
    }

    private void showConnectionError() {
        Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // not needed
    }

    /**
     * Every keystroke in either field enters Edit mode.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setMode(ViewMode.Edit);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // not needed
    }
}
