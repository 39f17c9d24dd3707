/*
 * Shows a static screen whose video and recipe buttons open PlayVideoActivity and
 * RecipeCardActivity with the low-emotional-response string resources. A help overlay appears by
 * itself on the first visit and later from the help menu item. Click listeners are bound in
 * onViewCreated, which also triggers the first-visit help.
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

import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

public class LowEmotionalResponseFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = LowEmotionalResponseFragment.class.getSimpleName();

    public static LowEmotionalResponseFragment newInstance() {
        return new LowEmotionalResponseFragment();
    }

    private void showHelpOnFirstVisit() {
        // The preference defaults to true and is cleared right after the first display, so the
        // help shows by itself only once until that preference is reset.
        if (PreferenceStore.getInstance().getDefaultBoolean("HELP_LOW_EMOTIONAL_RESPONSE_FIRST_VISIT", true)) {
            showHelp();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_LOW_EMOTIONAL_RESPONSE_FIRST_VISIT", false);
        }
    }

    private void showHelp() {
        AnalyticsTracker.getInstance().logEvent("Help", "LowEmotionalResponse");
        // getView() is non-null when this is called from onViewCreated or from the menu; tapping
        // the overlay hides it together with the help text.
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
    public void onClick(View v) {
        // getResourceEntryName throws if the view has no resource id; both bound buttons have
        // layout ids, and the name only feeds the debug log.
        final String resName = getResources().getResourceEntryName(v.getId());

        Log.d(TAG, "onClick " + resName);

        switch (v.getId()) {
            case R.id.btnVideo:
                startActivity(PlayVideoActivity.createIntent(getActivity(), getString(R.string.video_LowEmotionalResponse)));
                break;

            case R.id.btnRecipe:
                startActivity(RecipeCardActivity.newIntent(getActivity(), getString(R.string.recipeCard_LowEmotionalResponse)));
                break;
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
        // Only the help action is added; any other item falls through to the superclass in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_low_emotional_response, container, false);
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
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.btnVideo).setOnClickListener(this);
        v.findViewById(R.id.btnRecipe).setOnClickListener(this);

        showHelpOnFirstVisit();
    }
}
