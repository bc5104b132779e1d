package com.evrovia.allpointsrewards.view.launcher

import android.widget.Toast
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer

/**
 * Base of the screens that play a YouTube video; the subclass names the view that holds the player.
 */
abstract class BaseYouTubeActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    abstract fun getPlayerProvider(): YouTubePlayer.Provider

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, result: YouTubeInitializationResult) {
        // Shows the failure reason as text; the screen stays open with no player.
        Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show()
    }
}
