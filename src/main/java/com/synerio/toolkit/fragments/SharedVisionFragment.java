/*
 * Edits one shared vision: its name and two lists of behaviors, PAX and Spleem, which are both
 * drawn from a single behavior list. onStart requests the behaviors for documentId from Firestore
 * or the REST service, as AuthManager decides, and subscribes to the EventBus. showBehaviors
 * splits each delivered list by category and rebuilds both RecyclerViews. Each "ON_VISIONS" event
 * reads the name again from PaxisApplication.visions. Every change goes to BackendRouter: add,
 * delete (swipe right, then confirm), edit (delete, then add) and renaming the vision. The views
 * are redrawn only from later deliveries, never changed directly.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.auth.FirestoreManager;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.models.BehaviorModel;
import com.synerio.toolkit.models.VisionModel;
import com.synerio.toolkit.dialogs.InputDialogs;
import com.synerio.toolkit.adapters.VisionAdapter;
import com.synerio.toolkit.requests.noPlayService.FirebaseREST_APIService;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import java.util.ArrayList;
import java.util.List;

public class SharedVisionFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = SharedVisionFragment.class.getSimpleName();

    private RecyclerView paxRecyclerView;
    private RecyclerView spleemRecyclerView;
    /**
     * The vision's document id; it scopes the behavior request, every BackendRouter call and the
     * name lookup.
     */
    private String documentId;
    private TextView visionNameView;
    /**
     * Both adapters are replaced on every delivery; the swipe and click handlers read the current
     * one to turn a position into a VisionModel.
     */
    private VisionAdapter paxAdapter;
    private VisionAdapter spleemAdapter;
    /**
     * Kept so the helper from the previous delivery can be detached before a new one is attached
     * to the same list.
     */
    private ItemTouchHelper paxSwipeHelper;
    private ItemTouchHelper spleemSwipeHelper;

    /**
     * Made invisible once its list reaches its limit.
     */
    private View addPaxButton;
    private View addSpleemButton;

    /**
     * onCreate reads the vision id from these arguments.
     */
    public static SharedVisionFragment newInstance(String documentId) {
        SharedVisionFragment fragment = new SharedVisionFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_DOCUMENT_ID", documentId);
        fragment.setArguments(args);

        return fragment;
    }

    public SharedVisionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        documentId = getArguments().getString("EXTRA_DOCUMENT_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_pax_vision_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up and their listeners attached before showHelpIfFirstVisit and
        // updateVisionName run, because both use them. The name is shown at once from whatever
        // visions PaxisApplication already holds.
        paxRecyclerView = (RecyclerView) view.findViewById(R.id.rvPax);
        spleemRecyclerView = (RecyclerView) view.findViewById(R.id.rvSpleem);

        addPaxButton = view.findViewById(R.id.addPax);
        addSpleemButton = view.findViewById(R.id.addSpleem);

        addPaxButton.setOnClickListener(this);
        addSpleemButton.setOnClickListener(this);

        view.findViewById(R.id.btnVideo).setOnClickListener(this);
        view.findViewById(R.id.btnRecipe).setOnClickListener(this);

        visionNameView = (TextView) view.findViewById(R.id.tvVisionName);
        visionNameView.setOnClickListener(this);
        view.findViewById(R.id.ibEdit).setOnClickListener(this);

        showHelpIfFirstVisit();

        updateVisionName();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.getInstance().setScreen(getActivity(), "Shared Vision Behavior");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only behaviors are requested here; the name comes from the in-memory visions list,
        // refreshed on "ON_VISIONS".
        if (AuthManager.getInstance().isUsingFirebase())
            FirestoreManager.getInstance().listenBehaviors(documentId);
        else
            FirebaseREST_APIService.getInstance().getBehaviors(documentId);

        // Three subscriptions: a visions event rereads the name, a behavior delivery rebuilds both
        // lists, and a connection failure shows a toast.
        subscriptions.add(EventBus.getInstance().subscribeEvent("ON_VISIONS", this::updateVisionName));
        subscriptions.add(EventBus.getInstance().subscribeBehaviors(this::showBehaviors));
        subscriptions.add(EventBus.getInstance().subscribeEvent("ON_CONNECTION_FAILURE", this::showNoConnectionToast));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Help is the only menu item; every other action is a button in the layout.
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                showHelp();
                Log.d(TAG, "onOptionsItemSelected: Help");
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Logs the view's resource entry name, not its numeric id.
        Log.d(TAG, "onClick " + getResources().getResourceEntryName(view.getId()));

        // Both add buttons open the edit dialog with a new VisionModel and the category the new
        // behavior is added under. The name text and the edit icon open the same rename dialog.
        switch (view.getId()) {
            case R.id.addPax:
                showBehaviorEditDialog(new VisionModel(), "PAX");
                AnalyticsTracker.getInstance().logEvent("SharedVisionBehavior", "Add");

                break;
            case R.id.addSpleem:
                showBehaviorEditDialog(new VisionModel(), "Spleem");
                AnalyticsTracker.getInstance().logEvent("SharedVisionBehavior", "Add");

                break;
            case R.id.tvVisionName:
                showVisionNameDialog();
                AnalyticsTracker.getInstance().logEvent("SharedVisionBehavior", "Edit");

                break;
            case R.id.ibEdit:
                showVisionNameDialog();
                AnalyticsTracker.getInstance().logEvent("SharedVisionBehavior", "Edit");

                break;
            case R.id.btnVideo:
                startActivity(PlayVideoActivity.createIntent(getActivity(), getString(R.string.video_SharedVision)));

                break;
            case R.id.btnRecipe:
                startActivity(RecipeCardActivity.newIntent(getActivity(), getString(R.string.recipeCard_PAXVision)));
                AnalyticsTracker.getInstance().logEvent("RecipeCard", "SharedVisionBehavior");

                break;
        }
    }

    /**
     * Linear scan comparing ids without regard to case. The first match sets the text; when
     * nothing matches, the previous text stays.
     */
    private void updateVisionName() {
        for (final VisionModel model : PaxisApplication.visions) {
            if (model.documentId.equalsIgnoreCase(documentId)) {
                visionNameView.setText(model.getName(PaxisApplication.getLanguage()));

                break;
            }
        }
    }

    /**
     * Each list gets only the behaviors of its own category, and both lists are rebuilt on every
     * delivery.
     */
    private void showBehaviors(List<BehaviorModel> behaviors) {
        setupPaxList(BehaviorModel.filterBehaviors(behaviors, "PAX"));
        setupSpleemList(BehaviorModel.filterBehaviors(behaviors, "Spleem"));
    }

    private void showNoConnectionToast() {
        Toast.makeText(getActivity(), R.string.service_noConnection, Toast.LENGTH_LONG).show();
    }

    /**
     * Turns each behavior into a VisionModel holding its author, its text in the current language
     * and its document id. VisionAdapter and the edit dialog work with VisionModel, and both
     * delete paths need that id.
     */
    private void setupPaxList(List<BehaviorModel> behaviorModels) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        paxRecyclerView.setLayoutManager(layoutManager);

        List<VisionModel> visionModels = new ArrayList<>();
        for (BehaviorModel model : behaviorModels) {
            VisionModel visionModel = new VisionModel(model.getAuthorId(), model.getText(PaxisApplication.getLanguage()), PaxisApplication.getLanguage());
            visionModel.documentId = model.documentId;
            visionModels.add(visionModel);
        }

        // At most three PAX behaviors can be added
        addPaxButton.setVisibility(visionModels.size() < 3 ? View.VISIBLE : View.INVISIBLE);

        // With three behaviors delivered, the add button is INVISIBLE: it keeps its space in the
        // layout, and it comes back only when a delivery has fewer than three.
        paxAdapter = new VisionAdapter(visionModels, PaxisApplication.getLanguage(), view -> onPaxItemClick(view));
        paxRecyclerView.setAdapter(paxAdapter);

        // No drag directions and only a right swipe are enabled; onMove returns false, so rows
        // never reorder.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is read when the swipe happens and looked up in the current PAX
                // adapter before the dialog opens.
                final int position = viewHolder.getAdapterPosition();

                final VisionModel visionModel = paxAdapter.getVision(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(SharedVisionFragment.this.getActivity());
                builder.setTitle(R.string.behavior_deleteTitile);
                builder.setMessage(SharedVisionFragment.this.getString(R.string.behavior_deleteMessage));
                builder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> confirmDelete(visionModel, dialog, which));
                builder.setNegativeButton(R.string.dialog_Cancel, (dialog, which) -> cancelDelete(dialog, which));
                // Back and outside taps can't close the dialog, so one of its buttons always runs:
                // OK deletes the behavior, and Cancel brings the row back.
                builder.setCancelable(false);
                builder.create().show();
            }

            private void confirmDelete(VisionModel visionModel, DialogInterface dialog, int which) {
                // Only the backend delete is requested; the row stays swiped away until the next
                // delivery redraws the list.
                BackendRouter.deleteBehavior(documentId, visionModel.documentId);

                AnalyticsTracker.getInstance().logEvent("SharedVisionBehavior", "Delete");
            }

            private void cancelDelete(DialogInterface dialog, int which) {
                // Redrawing every row puts the swiped-out row back in its place.
                paxAdapter.notifyDataSetChanged();
            }
        };

        // The helper of an earlier delivery is taken off first, so one swipe asks once.
        if (paxSwipeHelper != null) paxSwipeHelper.attachToRecyclerView(null);
        paxSwipeHelper = new ItemTouchHelper(simpleItemTouchCallback);
        paxSwipeHelper.attachToRecyclerView(paxRecyclerView);
    }

    /**
     * Same steps as setupPaxList, but with the Spleem views, adapter and swipe helper, and a limit
     * of two.
     */
    private void setupSpleemList(List<BehaviorModel> behaviorModels) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        spleemRecyclerView.setLayoutManager(layoutManager);

        List<VisionModel> visionModels = new ArrayList<>();
        for (BehaviorModel model : behaviorModels) {
            VisionModel visionModel = new VisionModel(model.getAuthorId(), model.getText(PaxisApplication.getLanguage()), PaxisApplication.getLanguage());
            visionModel.documentId = model.documentId;
            visionModels.add(visionModel);
        }

        // At most two Spleem behaviors can be added
        addSpleemButton.setVisibility(visionModels.size() < 2 ? View.VISIBLE : View.INVISIBLE);

        // With two Spleem behaviors delivered, the add button is INVISIBLE until a delivery has
        // fewer than two.
        spleemAdapter = new VisionAdapter(visionModels, PaxisApplication.getLanguage(), view -> onSpleemItemClick(view));
        spleemRecyclerView.setAdapter(spleemAdapter);

        // Same swipe-to-delete callback as the PAX list, bound to spleemAdapter.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                final int position = viewHolder.getAdapterPosition();

                final VisionModel visionModel = spleemAdapter.getVision(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(SharedVisionFragment.this.getActivity());
                builder.setTitle(R.string.behavior_deleteTitile);
                builder.setMessage(SharedVisionFragment.this.getString(R.string.behavior_deleteMessage));
                builder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> confirmDelete(visionModel, dialog, which));
                builder.setNegativeButton(R.string.dialog_Cancel, (dialog, which) -> cancelDelete(dialog, which));
                builder.setCancelable(false);
                builder.create().show();
            }

            private void confirmDelete(VisionModel visionModel, DialogInterface dialog, int which) {
                BackendRouter.deleteBehavior(documentId, visionModel.documentId);

                AnalyticsTracker.getInstance().logEvent("SharedVisionBehavior", "Delete");
            }

            private void cancelDelete(DialogInterface dialog, int which) {
                spleemAdapter.notifyDataSetChanged();
            }
        };

        // Same as the PAX list: detaching first means a second delivery never leaves two helpers,
        // each opening its own dialog for one swipe.
        if (spleemSwipeHelper != null) spleemSwipeHelper.attachToRecyclerView(null);
        spleemSwipeHelper = new ItemTouchHelper(simpleItemTouchCallback);
        spleemSwipeHelper.attachToRecyclerView(spleemRecyclerView);
    }

    private void onPaxItemClick(View view) {
        // Maps the clicked view to its position in the current PAX adapter.
        int itemPosition = paxRecyclerView.getChildAdapterPosition(view);
        final VisionModel visionModel = paxAdapter.getVision(itemPosition);
        showBehaviorEditDialog(visionModel, "PAX");

        AnalyticsTracker.getInstance().logEvent("SharedVisionBehavior", "Open");
    }

    private void onSpleemItemClick(View view) {
        // Maps the clicked view to its position in the current Spleem adapter.
        int itemPosition = spleemRecyclerView.getChildAdapterPosition(view);
        final VisionModel visionModel = spleemAdapter.getVision(itemPosition);
        showBehaviorEditDialog(visionModel, "Spleem");

        AnalyticsTracker.getInstance().logEvent("SharedVisionBehavior", "Open");
    }

    /**
     * The input is prefilled with the model's name in the current language. When documentId is
     * null, confirming only adds the input as a new behavior in the given category. Cancel sends
     * nothing. The limit of three or two is enforced only through the add buttons' visibility, not
     * here.
     */
    private void showBehaviorEditDialog(final VisionModel visionModel, final String category) {
        InputDialogs.showInputDialogRes(getActivity(), R.string.behavior_editTitle, R.string.behavior_editHint,
                visionModel.getName(PaxisApplication.getLanguage()), new InputDialogs.InputCallback() {
                    @Override
                    public void onConfirm(String input) {
                        // An existing behavior is replaced by deleting it and adding the edited text
                        if (visionModel.documentId != null) {
                            BackendRouter.deleteBehavior(documentId, visionModel.documentId);
                        }

                        BackendRouter.addBehavior(documentId, input, category, PaxisApplication.getLanguage());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Prefilled with the name currently shown. Confirming sends the new name with the current
     * language; the text view itself changes only when updateVisionName runs.
     */
    private void showVisionNameDialog() {
        InputDialogs.showInputDialogRes(getActivity(), R.string.visions_vision, R.string.visions_visionName,
                visionNameView.getText().toString(), new InputDialogs.InputCallback() {
                    @Override
                    public void onConfirm(String input) {
                        BackendRouter.updatePaxVision(documentId, input, PaxisApplication.getLanguage());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Same first-visit pattern as the breaks list, with its own preference key: the default true
     * shows the help once, then the flag is cleared.
     */
    private void showHelpIfFirstVisit() {
        if (PreferenceStore.getInstance().getDefaultBoolean("HELP_VISIONS_FIRST_VISIT", true)) {
            showHelp();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_VISIONS_FIRST_VISIT", false);
        }
    }

    /**
     * Needs the fragment's view; tapping the layer hides the layer and the help text again.
     */
    private void showHelp() {
        AnalyticsTracker.getInstance().logEvent("Help", "SharedVisionBehavior");
        View layer = getView().findViewById(R.id.helpLayer);
        View text = getView().findViewById(R.id.help_text);
        layer.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        layer.setOnClickListener(v -> {
            layer.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
        });
    }
}
