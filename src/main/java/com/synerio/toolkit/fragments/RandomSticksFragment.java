/*
 * Picks a child at random after a short video, without repeats until every child has been shown.
 * The Next button plays the full video the first time and a reduced one afterwards. The completion
 * listener then shows a name from PaxisApplication.children and records the index in
 * shownChildIndices, which resets once it matches the number of children. An overlay hides the
 * video until 100 ms after it is prepared. With fewer than two children Next is hidden and a
 * dialog explains why, and a help layer shows on the first visit and from the menu.
 */
package com.synerio.toolkit.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.ui.activities.PlayVideoActivity;
import com.synerio.toolkit.ui.activities.RecipeCardActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomSticksFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = RandomSticksFragment.class.getSimpleName();
    private Button nextButton;
    private VideoView videoView;
    private View videoOverlay;
    private AppCompatTextView childNameView;
    /**
     * Chooses the full video for the first play only; later plays use the reduced one.
     */
    private boolean firstPlay = true;
    /**
     * Indices already drawn in the current round; cleared once every child has appeared.
     */
    private List<Integer> shownChildIndices = new ArrayList<>();

    /**
     * Shows Next by default and hides it only when fewer than two children exist, since a random
     * pick needs at least two.
     */
    private void showNotEnoughStudentsDialog() {
        nextButton.setVisibility(View.VISIBLE);
        if (PaxisApplication.children.size() < 2) {
            nextButton.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.stix_noStudents);
            builder.setPositiveButton(R.string.dialog_OK, (dialog, which) -> {
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void hideVideoOverlay() {
        videoOverlay.setVisibility(View.GONE);
    }

    /**
     * Hides the overlay a little after preparation, with a 100 ms delay.
     */
    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        new Handler().postDelayed(this::hideVideoOverlay, 100);
    }

    /**
     * Called when playback completes. Example: with 3 children and [0, 2] drawn, the loop retries
     * until it draws 1 and records [0, 2, 1]; the next call sees size 3 equal to 3 and starts a
     * new round. An empty children list is not guarded here.
     */
    private void showRandomChild(MediaPlayer mediaPlayer) {
        List<ChildModel> children = PaxisApplication.children;
        if (this.shownChildIndices.size() == children.size()) {
            this.shownChildIndices = new ArrayList<>();
        }
        // pick a child that has not been shown since the last reset
        int index;
        do {
            // Draws repeatedly until it finds an unused index; resetting the round first
            // guarantees at least one index remains.
            index = new Random().nextInt(children.size());
        } while (this.shownChildIndices.contains(index));
        this.shownChildIndices.add(index);
        childNameView.setText(children.get(index).getName());
        childNameView.setVisibility(View.VISIBLE);
    }

    public static RandomSticksFragment newInstance() {
        RandomSticksFragment fragment = new RandomSticksFragment();
        return fragment;
    }

    private void playVideo(boolean reduced) {
        // The previous name is hidden while the next video plays.
        this.childNameView.setVisibility(View.GONE);
        final String videoUri = reduced ? "android.resource://" + getActivity().getPackageName() + "/" +
                R.raw.stix_reduced : "android.resource://" + getActivity().getPackageName() + "/" +
                R.raw.stix;
        this.videoView.setVideoURI(Uri.parse(videoUri));
        this.videoView.start();
        // The listeners are set again on every play and replace the previous ones.
        this.videoView.setOnPreparedListener(this::onVideoPrepared);
        this.videoView.setOnCompletionListener(this::showRandomChild);
    }

    /**
     * The preference defaults to true, so help shows on the first visit and the flag is then
     * stored as false.
     */
    private void showHelpOnFirstVisit() {
        boolean firstVisit = PreferenceStore.getInstance().getDefaultBoolean("HELP_STIX_FIRST_VISIT", true);
        if (firstVisit) {
            showHelp();
            PreferenceStore.getInstance().putDefaultBoolean("HELP_STIX_FIRST_VISIT", false);
        }
    }

    private void showHelp() {
        AnalyticsTracker.getInstance().logEvent("Help", "PAXStix");
        View view = getView();
        View helpLayer = view.findViewById(R.id.helpLayer);
        View helpText = view.findViewById(R.id.help_text);
        helpLayer.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.VISIBLE);
        // Tapping the help layer hides both the layer and its text.
        helpLayer.setOnClickListener(view1 -> {
            helpLayer.setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        });
    }

    /**
     * Binds the views and click listeners before the student check and help, because both touch
     * these views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.app_name);

        View root = getView();
        this.nextButton = (Button) root.findViewById(R.id.btnNext);
        this.nextButton.setOnClickListener(this);
        this.videoView = (VideoView) root.findViewById(R.id.videoView);
        this.videoOverlay = root.findViewById(R.id.videoViewHide);
        this.childNameView = (AppCompatTextView) root.findViewById(R.id.tvChild);
        this.childNameView.setVisibility(View.GONE);

        root.findViewById(R.id.btnVideo).setOnClickListener(this);
        root.findViewById(R.id.btnRecipe).setOnClickListener(this);

        showNotEnoughStudentsDialog();
        showHelpOnFirstVisit();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));
        switch (v.getId()) {
            case R.id.btnNext:
                AnalyticsTracker.getInstance().logEvent("RandomSticks", "Play");
                // Passes reduced = true for every play after the first.
                playVideo(!this.firstPlay);
                this.firstPlay = false;
                break;
            case R.id.btnVideo:
                Intent videoIntent = PlayVideoActivity.createIntent(getActivity(),
                        getString(R.string.video_RandomSticks));
                startActivity(videoIntent);
                break;
            case R.id.btnRecipe:
                Intent intent = RecipeCardActivity.newIntent(getActivity(),
                        getString(R.string.recipeCard_PAXStix));
                startActivity(intent);
                AnalyticsTracker.getInstance().logEvent("RecipeCard", "RandomSticks");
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
        inflater.inflate(R.menu.menu_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stix, container, false);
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

    /**
     * Reports the screen name to analytics each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().setScreen(getActivity(), "Random Sticks");
    }
}
