/*
 * Main screen for drawing a random prize. The start button opens TagsPickerDialog with the current
 * tag selection, targeting this fragment with request code 199; a confirmed pick comes back
 * through onActivityResult, which replaces the selection, filters the favorite prizes, picks a
 * random prize and a random animation, and shows GrannyAnimFragment in the content frame. The
 * selection lists live in two fields that survive recreation through onSaveInstanceState and are
 * restored in onActivityCreated. Other buttons open the prize list, a video and a recipe card, and
 * a help layer appears on the first visit and from the menu.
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
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.models.PrizeModel;
import com.synerio.toolkit.dialogs2.TagsPickerDialog;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GrannyFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = GrannyFragment.class.getSimpleName();
    private Button btnStart;
    private Button btnGameData;
    private ArrayList<String> selectedPublicIds;
    private ArrayList<String> selectedPrivateGuids;

    private ArrayList<PrizeModel> prizes;

    /**
     * Request code 199 must equal the one checked in onActivityResult; the dialog reports back by
     * calling that method on its target fragment.
     */
    private void openTagsPicker() {
        TagsPickerDialog dialog = TagsPickerDialog.newInstance(this.selectedPublicIds, this.selectedPrivateGuids);

        dialog.setTargetFragment(this, 199);

        dialog.show(getFragmentManager(), "dialog");
    }

    public static GrannyFragment newInstance() {
        GrannyFragment fragment = new GrannyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the content frame with the prize list and adds the step to the back stack, so Back
     * returns to this screen.
     */
    private void openPrizesScreen() {
        Log.d(TAG, "onPrizes");
        PrizesFragment fragment = PrizesFragment.newInstance();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Passes the favorite prizes, the tag selection, all private tags and the current user's
     * blacklist to PrizeModel.getPrizesFiltered. The result replaces the prizes field, which
     * onActivityResult reads right after this call.
     */
    private void filterPrizes( List<String> publicIds, List<String> privateGuids){
        this.prizes = PrizeModel.getPrizesFiltered(
                PaxisApplication.favoritePrizes,
                publicIds,
                privateGuids,
                PaxisApplication.prizeTags,
                PaxisApplication.currentUser.getPrizesBlackList(),
                true
        );
    }
    /**
     * The preference reads true until first written, so help opens on the first visit only; it is
     * set to false right after showing.
     */
    private void showFirstVisitHelp() {
        // load helplayer if this is the first visit of this screen
        if (PreferenceStore.getInstance().getDefaultBoolean("HELP_GRANNY_FIRST_VISIT",true)){
            showHelp();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_GRANNY_FIRST_VISIT", false);

        }
    }
    /**
     * Needs the fragment's view, so it runs from onActivityCreated or the menu. Tapping the layer
     * hides both views again; each call sets a fresh listener.
     */
    private void showHelp() {
        AnalyticsTracker.getInstance().logEvent("Help","MysteryMotivators");
        View v = this.getView();
        final View helpLayer = v.findViewById(R.id.helpLayer);
        final View helpText = v.findViewById(R.id.help_text);

        helpLayer.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);

        helpLayer.setOnClickListener(v1 -> {
            helpLayer.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);
        View v = getView();
        this.btnStart = (Button) v.findViewById(R.id.btnStartAnimation);
        this.btnStart.setOnClickListener(this);
        this.btnGameData = (Button) v.findViewById(R.id.btnGameData);
        this.btnGameData.setOnClickListener(this);
        (v.findViewById(R.id.btnVideo)).setOnClickListener(this);
        (v.findViewById(R.id.btnRecipe)).setOnClickListener(this);

        // After recreation the selection comes back under the keys written in onSaveInstanceState;
        // otherwise both lists start empty, which the picker shows by checking its All box.
        if (savedInstanceState != null){
            this.selectedPublicIds = (ArrayList<String>) savedInstanceState.getSerializable("SELECTED_TAGS_PUBLIC_IDS");
            this.selectedPrivateGuids = (ArrayList<String>) savedInstanceState.getSerializable("SELECTED_TAGS_PRIVATE_GUIDS");
        }
        else {
            this.selectedPublicIds = new ArrayList<>();
            this.selectedPrivateGuids = new ArrayList<>();
        }
        showFirstVisitHelp();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the request code supplied to setTargetFragment()
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick reaches here: the dialog's Cancel button has no listener, so
        // cancelling keeps the previous selection.
        if (requestCode == 199 && resultCode == Activity.RESULT_OK) {
                // Extract the selected tags from result extras
                this.selectedPrivateGuids = data.getStringArrayListExtra("SELECTED_TAGS_PRIVATE_GUIDS");
                this.selectedPublicIds = data.getStringArrayListExtra("SELECTED_TAGS_PUBLIC_IDS");

                Log.d(TAG, selectedPublicIds.toString());
                Log.d(TAG, selectedPrivateGuids.toString());
                this.filterPrizes(selectedPublicIds, this.selectedPrivateGuids);
                // With no matching prize a toast is shown and this screen stays.
                if (this.prizes.size() >0) {
                    // nextInt(size) gives an index from 0 to size minus 1; with three prizes it is
                    // 0, 1 or 2, each equally likely.
                    Random rand = new Random();
                    // prize selection
                    int prizeNumber = rand.nextInt(this.prizes.size());
                    PrizeModel prize = this.prizes.get(prizeNumber);
                    // animation selection
                    int animNumber = rand.nextInt(4);
                    // The animation number comes from nextInt(4), so it is 0 to 3, the four cases
                    // GrannyAnimFragment builds. Name and directions are taken in the app's
                    // current language.
                    GrannyAnimFragment fragment = GrannyAnimFragment.newInstance(
                            prize.getName(PaxisApplication.getLanguage()),
                            prize.getDirections(PaxisApplication.getLanguage()),
                            animNumber
                    );

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Replacing with a back stack entry lets Back return here after the animation.
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else{
                    Toast.makeText(getActivity(), R.string.granny_NoSufficientPrizes, Toast.LENGTH_LONG).show();
                }

        }
    }

    @Override
    public void onClick(View v) {
        // The id's entry name is used only for the log line.
        String tag = getResources().getResourceEntryName(v.getId());
        Log.d(TAG, "onClick " + tag);
        switch (v.getId()) {
            case R.id.btnStartAnimation:{
                AnalyticsTracker.getInstance().logEvent("MysteryMotivators","Get");
                this.openTagsPicker();
                break;
            }
            case R.id.btnGameData: {
                AnalyticsTracker.getInstance().logEvent("MysteryMotivators","Customize");
                this.openPrizesScreen();

                break;
            }
            case R.id.btnVideo:
                startActivity(PlayVideoActivity.createIntent(getActivity(),getString(R.string.video_MysteryMotivators)));
                break;
            case R.id.btnRecipe:
                startActivity(RecipeCardActivity.newIntent(getActivity(),getString(R.string.recipeCard_GrannyWackyPrizes)));
                AnalyticsTracker.getInstance().logEvent("RecipeCard","MysteryMotivators");

                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and the help item are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.

        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_granny, container, false);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Opens the same help layer as the first visit, leaving the first-visit flag
            // untouched.
            case R.id.action_help:{
                showHelp();
                Log.d(TAG, "onOptionsItemSelected: Help");
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().setScreen(getActivity(), "Mystery Motivators");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onActivityCreated; both lists are ArrayLists, so they are
        // Serializable.
        outState.putSerializable("SELECTED_TAGS_PUBLIC_IDS", this.selectedPublicIds);
        outState.putSerializable("SELECTED_TAGS_PRIVATE_GUIDS", this.selectedPrivateGuids);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
