// Stand-in for the YouTube Android Player API class (not served here): a plain Activity; only what this app uses.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
