/*
 * Plays one video, given by id, in a YouTube player and closes when it ends. onCreate starts
 * player initialization and reads the id. On success the video is cued, and the state listener
 * starts playback once it has loaded and finishes the activity when the video ends. A recoverable
 * start-up error shows the library's dialog, and initialization is tried again when that dialog
 * returns.
 */
package com.synerio.toolkit.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.synerio.toolkit.R;

public class PlayVideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
  private static final String TAG = PlayVideoActivity.class.getSimpleName ();
  private YouTubePlayerView playerView;
  private YouTubePlayer youTubePlayer;
  private String videoId;

  public static Intent createIntent(Context context, String videoId) {
    Bundle bundle = new Bundle ();
    bundle.putString ("VIDEO_ID", videoId);
    Intent intent = new Intent (context, PlayVideoActivity.class);
    intent.putExtras (bundle);
    return intent;
  }

  /**
   * Request code shared by the error dialog and the check in onActivityResult.
   */
  private static final int RECOVERY_DIALOG_REQUEST = 654987;
  @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
    if (errorReason.isUserRecoverableError ()) {
      // Let the user resolve the error; initialization is retried in onActivityResult
      errorReason.getErrorDialog (this, RECOVERY_DIALOG_REQUEST).show ();
    } else {
      // A non-recoverable error becomes a toast built from the player_error format and the
      // reason's text.
      String errorMessage = String.format (getString (R.string.player_error), errorReason.toString ());
      Toast.makeText (this, errorMessage, Toast.LENGTH_LONG).show ();
    }
  }

  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Initialization is retried whatever result the dialog returned.
    if (requestCode == RECOVERY_DIALOG_REQUEST) {
      playerView.initialize ("YOUR_YOUTUBE_API_KEY", this);
    }
  }

  @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
    // A restored player keeps its own state, so the listener and the cue are set up only on a
    // fresh start.
    if (!wasRestored) {
      youTubePlayer = player;
      youTubePlayer.setPlayerStateChangeListener (new PlaybackListener ());
      // cueVideo loads without playing, and playback starts in onLoaded; it reads videoId, which
      // onCreate sets from the extras.
      youTubePlayer.cueVideo (videoId);
    }
  }

  @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    setContentView (R.layout.activity_playvideo);
    playerView = (YouTubePlayerView) findViewById (R.id.youtube_view);
    playerView.initialize ("YOUR_YOUTUBE_API_KEY", this);
    Intent i = getIntent ();
    Bundle bundle = i.getExtras ();
    videoId = bundle.getString ("VIDEO_ID");
  }

  private final class PlaybackListener implements YouTubePlayer.PlayerStateChangeListener {
    /**
     * Only written for the debug log; no code reads it.
     */
    String        state = "UNINITIALIZED";
    @Override
        public void onVideoEnded() {
      state = "VIDEO_ENDED";
      Log.d (TAG, state);
      finish ();
    }

    @Override
        public void onAdStarted() {
      state = "AD_STARTED";
      Log.d (TAG, state);
    }

    @Override
        public void onLoading() {
      state = "LOADING";
      Log.d (TAG, state);
    }

    @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
      state = "ERROR (" + reason + ")";
      Log.d (TAG, state);
    }

    @Override
        public void onLoaded(String loadedVideoId) {
      state = String.format ("LOADED %s", loadedVideoId);
      Log.d (TAG, state);
      // Starts the video cued in onInitializationSuccess; youTubePlayer is assigned before this
      // listener is attached, so it is set here.
      youTubePlayer.play ();
    }

    @Override
        public void onVideoStarted() {
      state = "VIDEO_STARTED";
      Log.d (TAG, state);
    }
  }
}
