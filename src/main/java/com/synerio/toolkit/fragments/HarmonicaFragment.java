/*
 * Shows a screen with one button that plays a harmonica sound and two that open a video and a
 * recipe card, logging analytics events and the screen name. Button listeners are set in
 * onActivityCreated on the inflated layout, and the fragment keeps no state between clicks.
 */
package com.synerio.toolkit.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

public class HarmonicaFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = HarmonicaFragment.class.getSimpleName();


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     */

    public static HarmonicaFragment newInstance() {
        return new HarmonicaFragment();
    }

    /**
     * Each press creates a new player on the application context rather than the activity, so
     * presses can overlap and a sound already started keeps playing if the screen is left.
     */
    private void playHarmonica(){
            MediaPlayer mp = MediaPlayer.create(PaxisApplication.getInstance(), R.raw.harmonica_final);
            // Each player is released once its sound has played.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
            AnalyticsTracker.getInstance().logEvent("Harmonica","Play");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);
        View v = getView();
        (v.findViewById(R.id.btnVideo)).setOnClickListener(this);
        (v.findViewById(R.id.btnRecipe)).setOnClickListener(this);
        (v.findViewById(R.id.btnPlay)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String tag = getResources().getResourceEntryName(v.getId());
        Log.d(TAG, "onClick " + tag);
        // Play, video and recipe each have a case; any other clicked id is only logged.
        switch (v.getId()) {
            case R.id.btnPlay:{
                this.playHarmonica();


                break;
            }
            case R.id.btnVideo:
                startActivity(PlayVideoActivity.createIntent(getActivity(),getString(R.string.video_Harmonica)));
                break;
            case R.id.btnRecipe:
                startActivity(RecipeCardActivity.newIntent(getActivity(),getString(R.string.recipeCard_Harmonica)));
                AnalyticsTracker.getInstance().logEvent("RecipeCard","Harmonica");

                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        return inflater.inflate(R.layout.fragment_harmonica, container, false);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The help item is consumed here and only logged.
            case R.id.action_help:{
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
        // Reports this screen to analytics each time it comes to the foreground.
        AnalyticsTracker.getInstance().setScreen(getActivity(), "Harmonica");
    }



}
