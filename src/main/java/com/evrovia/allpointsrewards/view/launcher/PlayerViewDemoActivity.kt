/*
 * Plays one YouTube video with no title bar, taking its id from the "VideoUrl" extra that
 * createIntent sets. The player view is initialized in onCreate with this activity as listener,
 * and the video loads once initialization succeeds.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.evrovia.eaglerewards.R

class PlayerViewDemoActivity : BaseYouTubeActivity() {

    override fun getPlayerProvider(): YouTubePlayer.Provider {
        return findViewById<YouTubePlayerView>(R.id.youtube_view)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.playerview_demo)
        val youTubePlayerView = findViewById<View>(R.id.youtube_view) as YouTubePlayerView
        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        // A restored player keeps its own state, so the video is loaded only for a fresh player.
        if (!wasRestored) {
            player.loadVideo(intent.getStringExtra("VideoUrl"))
        }
    }

    companion object {
        fun createIntent(videoId: String): Intent = Intent(AllPointRewardsApplication.instance, PlayerViewDemoActivity::class.java).putExtra("VideoUrl", videoId)
    }
}
