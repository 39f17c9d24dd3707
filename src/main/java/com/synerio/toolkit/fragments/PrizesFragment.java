/*
 * Shows the user's prizes as one list, with pending prizes first, then a separator item, then
 * prize history, each filtered by the public and private tags the user picked. A tag picker dialog
 * sends its result back through onActivityResult under request code 199, which updates the filter
 * label and rebuilds the list. The mode field drives the adapter's edit flag, the filter flag and
 * which options menu is inflated, and setMode reloads the list and rebuilds the menu after each
 * switch. Edits to the blocked prize list are held in a working copy until Save writes them to the
 * current user and the backend. Event bus subscriptions made in onStart reload the list when
 * prizes or prize tags change.
 */
package com.synerio.toolkit.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.BackPressHandler;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.models.PrizeModel;
import com.synerio.toolkit.models.PrizeTagsModel;
import com.synerio.toolkit.models.TagModel;
import com.synerio.toolkit.adapters.PrizeAdapter;
import com.synerio.toolkit.dialogs2.TagsPickerDialog;

import java.util.ArrayList;
import java.util.List;

public class PrizesFragment extends BaseFragment implements BackPressHandler, View.OnClickListener {
    private static final String TAG = PrizesFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView tagsText;

    private ArrayList<String> selectedTagIds; // public tags
    /**
     * Private tags are matched by GUID, case-insensitively, in updateTagsFilterText.
     */
    private ArrayList<String> selectedPrivateTagGuids;
    /**
     * Working copy of the user's prize block list, handed to the adapter and written back to the
     * user only on Save.
     */
    private List<String> blockedPrizeIds;

    /**
     * Read on every menu build, so setMode has to have run before onCreateOptionsMenu.
     */
    private Mode mode;

    private enum Mode {
        Read,
        Edit
    }

    public PrizesFragment() {
        // Required empty public constructor
    }

    private void showAddPrize()
    {
        // A null model opens the edit screen for a new prize, while showPrize passes an existing
        // one.
        PrizeEditFragment frag = PrizeEditFragment.newInstance(null);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, frag);
        // Added to the back stack so Back returns to this list.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showPrize(PrizeModel model)
    {
        PrizeEditFragment frag = PrizeEditFragment.newInstance(model);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, frag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showTagFilterDialog()
    {
        TagsPickerDialog dlg = TagsPickerDialog.newInstance(selectedTagIds, selectedPrivateTagGuids );
        // The request code 199 is how onActivityResult recognises the picker's result.
        dlg.setTargetFragment(this, 199);
        dlg.show(getFragmentManager(), "dialog");
    }

    private void showNoConnectionMessage()
    {
        Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
    }

    /**
     * The arguments bundle stays empty because the fragment takes no parameters.
     */
    public static PrizesFragment newInstance() {
        PrizesFragment fragment = new PrizesFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Collects display names in the order of the app's tag lists, not the order of selection, and
     * stops at the first id match for each tag.
     */
    private void updateTagsFilterText(List<String> tagIds, List<String> privateTagGuids)
    {
        List<String> tagNames = new ArrayList<>();
        for(TagModel model : PaxisApplication.tags)
        {
            for(String id : tagIds) {
                // Public tag ids must match exactly, while private GUIDs below ignore case.
                if (id.contentEquals(model.getTagID())) {
                    tagNames.add(model.getTagName(PaxisApplication.getLanguage()));
                    break;
                }
            }
        }

        for(PrizeTagsModel model : PaxisApplication.prizeTags)
        {
            for(String id : privateTagGuids) {
                if (model.getGUID().equalsIgnoreCase(id)) {
                    tagNames.add(model.getName());
                    break;
                }
            }
        }

        // A list such as [Sport, Music] prints as "[Sport, Music]", and stripping the brackets
        // leaves "Sport, Music".
        String filterText = tagNames.toString();
        filterText = filterText.replace("[", "");
        filterText = filterText.replace("]", "");
        // No matched names leaves an empty string, so the no-filter label is shown.
        if(filterText.length() <= 0)
            filterText = getString(R.string.granny_NoFilter);
        this.tagsText.setText(filterText);
    }

    private void reloadPrizes()
    {
        recyclerView.setHasFixedSize(false);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Rebuilt from the stored block list on every reload, so Cancel, tag changes and bus
        // events replace whatever the previous copy held.
        blockedPrizeIds = new ArrayList<>();
        blockedPrizeIds.addAll(PaxisApplication.currentUser.getPrizesBlackList());

        // The last flag is true in Read mode and false in Edit mode.
        List<PrizeModel> prizesFilteredNotApproved = PrizeModel.getPrizesFiltered(
                PaxisApplication.prizes,
                selectedTagIds,
                selectedPrivateTagGuids,
                PaxisApplication.prizeTags,
                PaxisApplication.currentUser.getPrizesBlackList(),
                mode != Mode.Edit
        );

        // add a separator with an empty prize model
        prizesFilteredNotApproved.add(new PrizeModel("", "", "", "NOT_APPROVED", PaxisApplication.getLanguage()));

        // History is filtered with the same tags, block list and flag as the pending prizes.
        List<PrizeModel> prizesFilteredApproved = PrizeModel.getPrizesFiltered(
                PaxisApplication.prizeHistory,
                selectedTagIds,
                selectedPrivateTagGuids,
                PaxisApplication.prizeTags,
                PaxisApplication.currentUser.getPrizesBlackList(),
                mode != Mode.Edit
        );
        // The resulting order is pending prizes, then the separator item, then history.
        prizesFilteredNotApproved.addAll(prizesFilteredApproved);

        // The edit flag lets the adapter render Edit mode. Tapping a prize opens it in the edit
        // screen.
        PrizeAdapter adapter = new PrizeAdapter(
            prizesFilteredNotApproved,
            blockedPrizeIds,
            PaxisApplication.prizeTags,
            getActivity(),
            mode == Mode.Edit,
                            PaxisApplication.getLanguage(),
            new PrizeAdapter.PrizeClickListener() {
                @Override
                public void onPrizeClick(PrizeModel model) {
                    showPrize(model);
                }
            }
        );


        recyclerView.setAdapter(adapter);
    }

    private void setMode(Mode mode)
    {
        Log.d(TAG, "setState " + mode.toString());
        this.mode = mode;
        switch (mode)
        {
            case Edit:
            break;

            case Read:
            break;
        }

        // Reloading gives the adapter the new edit flag, and invalidating the menu makes
        // onCreateOptionsMenu inflate the menu for the new mode.
        reloadPrizes();
        getActivity().invalidateOptionsMenu();
    }

    private void showHelpOnFirstVisit()
    {
        // Defaults to true, so the overlay appears on the first visit, and storing false keeps it
        // from showing again.
        boolean firstVisit = PreferenceStore.getInstance().getDefaultBoolean("HELP_PRIZES_FIRST_VISIT", true);
        if(firstVisit) {
            showHelpOverlay();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_PRIZES_FIRST_VISIT", false);
        }
    }

    private void showHelpOverlay()
    {
        // Logged both on the first visit and when Help is chosen from the menu.
        AnalyticsTracker.getInstance().logEvent("Help", "MotivatorsCustomize");
        View root = getView();
        // Needs the fragment's view to exist, which holds once onActivityCreated has run.
        final View helplayer = root.findViewById(R.id.helpLayer);
        final View helptext = root.findViewById(R.id.help_text);
        final View arrow = root.findViewById(R.id.ivArrow);
        helplayer.setVisibility(View.VISIBLE);
        helptext.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);
        // Tapping the overlay hides all three help views again.
        helplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helplayer.setVisibility(View.GONE);
                helptext.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean canPopBack() {
        // Back is blocked while editing, so unsaved block list changes can only leave through Save
        // or Cancel.
        if(mode == Mode.Edit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.editState_Message);
            // The null listener means OK only dismisses the dialog, and the fragment stays in Edit
            // mode.
            builder.setPositiveButton(
                R.string.dialog_OK, null
            );
            AlertDialog dialog = builder.create();
            dialog.show();

            return false;   // don't pop
        }
        else
            return true;    // pop me
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);
        // Both filters start empty, so the first load shows every prize and the no-filter label.
        selectedTagIds = new ArrayList<>();
        selectedPrivateTagGuids = new ArrayList<>();

        updateTagsFilterText(selectedTagIds, selectedPrivateTagGuids);
        // Sets the starting mode, loads the list and rebuilds the menu before the help overlay can
        // show.
        setMode(Mode.Read);
        showHelpOnFirstVisit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 199) {
            if(resultCode == Activity.RESULT_OK) {
                // Both filter lists are replaced with the picker's lists rather than merged. A
                // cancelled picker leaves the filters unchanged.
                selectedPrivateTagGuids = data.getStringArrayListExtra("SELECTED_TAGS_PRIVATE_GUIDS");
                selectedTagIds = data.getStringArrayListExtra("SELECTED_TAGS_PUBLIC_IDS");
                Log.d(TAG, selectedTagIds.toString());
                Log.d(TAG, selectedPrivateTagGuids.toString());
                updateTagsFilterText(selectedTagIds, selectedPrivateTagGuids);
                reloadPrizes();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The filter button is the only view given this listener.
        showTagFilterDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        switch (mode)
        {
            case Read:
                // In Read mode the read-mode menu is shown with its Add item forced visible.
                inflater.inflate(R.menu.class_read_mode, menu);
                MenuItem addMenuItem = menu.findItem(R.id.action_add);
                addMenuItem.setVisible(true);
                break;

            case Edit:
                // In Edit mode only Cancel and Save are offered. The help menu is added in both
                // modes.
                inflater.inflate(R.menu.menu_cancel_save, menu);
                break;
        }

        inflater.inflate(R.menu.menu_help, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_prizes, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.prizes_recycler_view);
        tagsText = (TextView) v.findViewById(R.id.tvTags);
        View btnFilter = v.findViewById(R.id.btnFilter);
        // The fragment itself handles the click, which opens the tag picker.
        btnFilter.setOnClickListener(this);


        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                showHelpOverlay();
                Log.d(TAG, "onOptionsItemSelected: Help");
            return true;

            case R.id.action_add:
                showAddPrize();
            return true;

            case R.id.action_edit:
                setMode(Mode.Edit);
            return true;

            case R.id.action_save:
                // Saves the working copy to the user before sending it to the backend. Switching
                // back to Read then reloads from the updated list.
                PaxisApplication.currentUser.setPrizesBlackList(blockedPrizeIds);
                BackendRouter.saveUserInfo(PaxisApplication.currentUser);
                setMode(Mode.Read);
            return true;

            case R.id.action_cancel:
                // Cancel saves nothing, and the reload in setMode discards the working copy's
                // changes.
                setMode(Mode.Read);
            return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each subscription is added to the inherited subscriptions list. Prize or tag updates
        // rebuild the list with the current filters and mode.
        subscriptions.add(
                EventBus.getInstance().subscribeEvent("ON_PRIZES", ()->reloadPrizes()));

        subscriptions.add(
                EventBus.getInstance().subscribeEvent("ON_PRIZE_TAGS", ()->reloadPrizes()));

        // A connection failure only shows a long toast and does not change the list.
        subscriptions.add(
                EventBus.getInstance().subscribeEvent("ON_CONNECTION_FAILURE", ()->showNoConnectionMessage()));
    }
}
