/*
 * Shows the shared visions in a RecyclerView and keeps it in step with EventBus events. Every
 * ON_VISIONS event rebuilds the list. After an add, the fragment compares the new list against a
 * snapshot of ids taken before the request, to open the vision just created. Subscriptions are
 * added in onStart to the base class's subscriptions. Opening a vision puts SharedVisionFragment
 * in the activity's content frame on the back stack, so back returns here with a fresh view.
 */
package com.synerio.toolkit.fragments;

import android.content.DialogInterface;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.models.VisionModel;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;
import com.synerio.toolkit.dialogs.AlertDialogs;
import com.synerio.toolkit.dialogs.InputDialogs;
import com.synerio.toolkit.adapters.VisionAdapter;

import java.util.ArrayList;

/**
 * Lists PaxisApplication.visions, adds a vision through a name dialog, deletes by swipe after
 * confirmation and opens a vision in SharedVisionFragment for editing.
 */
public class SharedVisionListFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = SharedVisionListFragment.class.getSimpleName();

    /**
     * Replaced by every setupList and null until onStart; editVision and the swipe callback always
     * read the current one.
     */
    private VisionAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Kept so the next setupList can detach it before attaching a new helper.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Ids present when the last add was confirmed; null means no add has been confirmed since this
     * view was created.
     */
    private ArrayList<String> documentIds;




    private void showNewVisionDialog()
    {
        InputDialogs.showInputDialogRes(
            getActivity(),
            R.string.visions_vision,
            R.string.visions_visionName,
            "",
            new InputDialogs.InputCallback() {
                @Override
                public void onConfirm(String value) {
                    // Only a zero-length name is rejected; a name of spaces passes. The dialog
                    // reopens after the alert, so the user stays in it until a name is given or
                    // the dialog is cancelled.
                    if(value.length()==0)
                    {
                        AlertDialogs.showAlertRes(getActivity(), R.string.visions_visionNameNotempty);
                        showNewVisionDialog();
                    }
                    else {
                        // remember the existing visions to find the added one later
                        documentIds = new ArrayList<>();
                        for (VisionModel vision : PaxisApplication.visions)
                            documentIds.add(vision.documentId);

                        // The snapshot is taken before the request so the new id cannot be in it;
                        // syncVisions later opens every id missing from it.
                        BackendRouter.addPaxVision(value, PaxisApplication.getLanguage());
                    }
                }

                // Cancelling leaves documentIds unchanged, so no new snapshot is taken for this
                // dialog.
                @Override
                public void onCancel() {

                }
            }
        );
    }

    /**
     * Runs on every ON_VISIONS event. Until an add is confirmed there is no snapshot and nothing is
     * opened. Each id absent from the snapshot pushes its own fragment,
     * so two new ids open two. The list is rebuilt in every case.
     */
    private void syncVisions()
    {
        //find the new documentId
        if (documentIds != null) {
            for (VisionModel vision : PaxisApplication.visions) {
                if (!documentIds.contains(vision.documentId)) {
                    showVision(vision.documentId);
                }
            }
        }

        // Runs even when a vision was opened above, so the list is current when the user comes
        // back.
        setupList();
    }

    private void showNoConnectionMessage()
    {
        // Shown for every ON_CONNECTION_FAILURE while subscribed; nothing is retried here.
        Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves the tapped row back to its vision and opens that vision for editing.
     */
    private void editVision(View view)
    {
        int position = recyclerView.getChildAdapterPosition(view);
        VisionModel v = adapter.getVision(position);
        showVision(v.documentId);
        AnalyticsTracker.getInstance().logEvent("SharedVision", "Edit");

    }

    /**
     * Empty public constructor, which the framework uses to recreate the fragment; callers use
     * newInstance.
     */
    public SharedVisionListFragment() {
    }

    public static SharedVisionListFragment newInstance() {
        SharedVisionListFragment fragment = new SharedVisionListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the layout manager, adapter and swipe handling from the current
     * PaxisApplication.visions. It runs from onStart and from every ON_VISIONS event.
     */
    private void setupList()
    {
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Built over the current PaxisApplication.visions and language; a row tap passes the
        // tapped view to editVision, which maps it back to a position.
        adapter = new VisionAdapter(PaxisApplication.visions, PaxisApplication.getLanguage(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editVision(v);
            }
        });
        recyclerView.setAdapter(adapter);



        // swipe right for delete
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rows cannot be reordered, so every move is refused.
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                int pos = viewHolder.getAdapterPosition();
                // The vision is resolved at swipe time and captured, so the dialog acts on this
                // item even if the list changes while it is open.
                final VisionModel v = adapter.getVision(pos);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.visions_deleteTitile);
                builder.setMessage(getString(R.string.visions_deleteMessage));
                builder.setPositiveButton(
                    R.string.dialog_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The adapter is not changed here; the row only goes away when
                            // setupList rebuilds the list from PaxisApplication.visions.
                            BackendRouter.deletePaxVision(v.documentId);
                            AnalyticsTracker.getInstance().logEvent("SharedVision", "Delete");
                        }
                    }
                );
                builder.setNegativeButton(
                        R.string.dialog_Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Rebinding every row brings back the row that was swiped away.
                                adapter.notifyDataSetChanged();
                            }
                        }
                );
                // Not cancelable, so back or an outside tap cannot dismiss it; only OK deletes,
                // and only Cancel restores the swiped row.
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };

        // The helper of an earlier rebuild is taken off first, so one swipe asks once.
        if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Uses the activity's fragment manager because content_frame is in MainActivity's layout.
     * Going back recreates this fragment's view, and onViewCreated then clears the snapshot.
     */
    private void showVision(String docId)
    {
        SharedVisionFragment frag = SharedVisionFragment.newInstance(docId);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, frag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showHelpOnFirstVisit()
    {
        // A key that was never written reads as true, so the overlay shows on the first call only;
        // after that the key is stored as false.
        boolean firstVisit = PreferenceStore.getInstance().getDefaultBoolean("HELP_VISIONS_FIRST_VISIT", true);
        if(firstVisit) {
            showHelpOverlay();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_VISIONS_FIRST_VISIT", false);
        }
    }

    private void showHelpOverlay()
    {
        AnalyticsTracker.getInstance().logEvent("Help", "SharedVision");
        View root = getView();
        // Needs the view from onCreateView; both overlay views must exist in fragment_pax_vision
        // or the next lines throw.
        final View helplayer = root.findViewById(R.id.helpLayer);
        final View helptext = root.findViewById(R.id.help_text);
        helplayer.setVisibility(View.VISIBLE);
        helptext.setVisibility(View.VISIBLE);
        // A tap anywhere on the layer hides the layer and the text together.
        helplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helplayer.setVisibility(View.GONE);
                helptext.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // getResourceEntryName throws for a view without a resource id, so every view routed here
        // needs an id.
        Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));

        switch (v.getId()) {
            case R.id.addVision:
                showNewVisionDialog();
                // Logged when the dialog opens, also when no vision is created in the end.
                AnalyticsTracker.getInstance().logEvent("SharedVision", "Add");
                break;

            case R.id.btnVideo:
                startActivity(PlayVideoActivity.createIntent(getActivity(), getString(R.string.video_SharedVision)));
                break;

            case R.id.btnRecipe:
                startActivity(RecipeCardActivity.newIntent(getActivity(), getString(R.string.recipeCard_PAXVision)));
                AnalyticsTracker.getInstance().logEvent("RecipeCard", "SharedVision");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's menu callbacks below are never called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Adds the help item to the activity's menu while this fragment is shown.
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pax_vision, container, false);


        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_help:
                // The menu item shows the overlay on every tap and leaves the stored first-visit
                // key alone.
                showHelpOverlay();
                Log.d(TAG, "onOptionsItemSelected: Help");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name on each resume, including the return from a pushed vision.
        AnalyticsTracker.getInstance().setScreen(getActivity(), "Shared Vision");
    }

    @Override
    public void onStart() {
        super.onStart();
        // recyclerView is assigned in onViewCreated, which runs before onStart.
        setupList();


        // Each onStart adds three subscriptions to the base class's subscriptions.
        subscriptions.add(
            EventBus.getInstance().subscribeEvent("ON_VISIONS", () -> syncVisions())
        );

        // Opens the vision for an id delivered with the event, separately from the snapshot check
        // in syncVisions.
        subscriptions.add(
            EventBus.getInstance().subscribeValue("ON_VISIONS_ADDED", (documentId) -> showVision(documentId))
        );


        subscriptions.add(
            EventBus.getInstance().subscribeEvent("ON_CONNECTION_FAILURE", () -> showNoConnectionMessage())
        );

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View btnAdd = view.findViewById(R.id.addVision);
        btnAdd.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvVisions);

        View btnVideo = view.findViewById(R.id.btnVideo);
        btnVideo.setOnClickListener(this);


        View btnRecipe = view.findViewById(R.id.btnRecipe);
        btnRecipe.setOnClickListener(this);

        // getView already returns the new view at this point, so the overlay can be shown from
        // here.
        showHelpOnFirstVisit();
        // No snapshot yet, so syncVisions opens nothing until an add is confirmed.
        documentIds = null;


    }
}
