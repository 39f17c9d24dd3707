// Stand-in for the YouTube Android Player API view (not served here): plays nothing; it initialises,
// then a cued video reports loading and loaded, and a played one started and, after VIDEO_LENGTH_MS,
// ended, each on the main looper.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    public static final long VIDEO_LENGTH_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the key and always reports success with a new Player on the next main-looper pass,
     * whereas the real view can report failure.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        handler.post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    private final class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void cueVideo(String videoId) {
            listener.onLoading();
            handler.post(() -> listener.onLoaded(videoId));
        }

        @Override
        public void play() {
            handler.post(listener::onVideoStarted);
            handler.postDelayed(listener::onVideoEnded, VIDEO_LENGTH_MS);
        }
    }
}
