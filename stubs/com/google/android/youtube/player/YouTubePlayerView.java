// Stand-in for the YouTube Android Player API's YouTubePlayerView (not served by a registry): an empty
// view whose player records the video it is asked to load or cue, so a run can read it.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    /** The last video id given to this view's player. */
    public String videoId;
    public String developerKey;

    public YouTubePlayerView(Context context) { super(context); }
    public YouTubePlayerView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        // Always succeeds at once, whatever the key, with wasRestored false.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override public void loadVideo(String id) { videoId = id; }
            @Override public void cueVideo(String id) { videoId = id; }
        }, false);
    }
}
