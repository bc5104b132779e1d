/*
 * Builds one ViewPager page per media entry. Each page inflates the reward image layout, attaches
 * it to the container and loads a picture into it through Glide. Image entries use their URL with
 * the https scheme ensured. Video entries show a play button and load a preview image built from
 * the remote key, and tapping the button opens the player activity. The inflated layout is itself
 * the page key, so destroyItem removes it and isViewFromObject compares by equality.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail.pager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.CatalogRewardMedia
import com.evrovia.allpointsrewards.view.ensureHttpsScheme
import com.evrovia.allpointsrewards.view.launcher.PlayerViewDemoActivity
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.eaglerewards.R

class RewardMediaPagerAdapter(
    private val fragment: Fragment,
    private val media: Array<CatalogRewardMedia>
) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(fragment.context)
        val layout =
            inflater.inflate(R.layout.fragment_reward_image, collection, false)
        // The pager expects instantiateItem to attach the page itself before returning it.
        collection.addView(layout)

        val mediaItem = media[position]

        val imageUrl = when (mediaItem.type) {
            "image" -> ensureHttpsScheme(mediaItem.url)
            "video" -> {
                val playView = layout.findViewById<View>(R.id.playButton)
                playView.visibility = View.VISIBLE
                playView.setOnClickListener { view ->
                    playMedia(mediaItem, view)
                }
                // The preview URL comes from a string resource formatted with the remote key.
                fragment.getString(R.string.youtube_preview_image, mediaItem.remoteKey)
            }
            else -> ""
        }

        GlideLoader.with(fragment)
            .load(imageUrl.nullIfBlank())
            .into(layout.findViewById<ImageView>(R.id.reward_image))

        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int = media.size

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    private fun playMedia(mediaItem: CatalogRewardMedia, view: View) {
        // Without a remote key, tapping play does nothing.
        val remoteKey = mediaItem.remoteKey ?: return
        val intent = PlayerViewDemoActivity.createIntent(remoteKey)
        view.context.startActivity(intent)
    }
}
