package com.synerio.toolkit.customClasses;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

public class FrameAnimator {
    private final Context context;
    private final int[] resIds;
    private final int[] delays;
    private MediaPlayer[] players;
    private Handler[] handlers;

    public FrameAnimator(Context context, int[] resids, int[] delays) {
        // Each resource needs a matching delay, because the arrays are indexed together.
        if (resids.length != delays.length)
            throw new RuntimeException("resid.length != delays.length");

        this.context = context;
        resIds = resids;
        this.delays = delays;

        handlers = new Handler[delays.length];

        players = new MediaPlayer[resIds.length];
        for ( int i = 0; i < players.length; i++ )
            players[i] = MediaPlayer.create( context, resIds[i] );
    }

    private void playAt(int idx) {
        // A player is released once its sound has played.
        players[idx].setOnCompletionListener(mp -> release(idx));
        players[idx].start();
    }

    private void release(int idx) {
        if (players[idx] != null) {
            players[idx].release();
            players[idx] = null;
        }
    }

    public void startSequence() {
        // Every delay is measured from this call, not from the previous sound.
        for (int i = 0; i < delays.length; i++) {
            // A player released after an earlier run is made again.
            if (players[i] == null)
                players[i] = MediaPlayer.create(context, resIds[i]);
            handlers[i] = new Handler();
            final int idx = i;

            handlers[i].postDelayed(() -> {
                playAt(idx);
            }, delays[i]);
        }
    }

    public void stopSequence() {
        // The handlers are created in startSequence, so that must run before this. The players are
        // released; a later startSequence makes them again.
        for ( int i = 0; i < delays.length; i++ ) {
            handlers[i].removeCallbacksAndMessages(null);
            if (players[i] != null)
                players[i].stop();
            release(i);
        }
    }
}
