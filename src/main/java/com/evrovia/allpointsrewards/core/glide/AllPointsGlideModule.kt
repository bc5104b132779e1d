/*
 * Routes Glide's network image loads through the application's shared OkHttp client and gives
 * every drawable load a default cross-fade. Glide calls registerComponents and applyOptions while
 * it initializes, and both read AllPointRewardsApplication.instance, so that instance has to be
 * available before the first image request.
 */
package com.evrovia.allpointsrewards.core.glide

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.module.AppGlideModule
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.eaglerewards.R
import java.io.InputStream

@GlideModule
class AllPointsGlideModule : AppGlideModule() {
    /**
     * The cross-fade duration comes from an integer resource, read through the application's
     * resources rather than the context Glide passes in.
     */
    private fun crossFadeOptions(): DrawableTransitionOptions {
        return DrawableTransitionOptions.withCrossFade(
            AllPointRewardsApplication.instance.resources.getInteger(R.integer.image_crossfade)
        )
    }

    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry,
    ) {
        // replace removes the default GlideUrl-to-InputStream loader, so every HTTP image fetch
        // goes through the app's httpClient instead of Glide's built-in connection.
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java, OkHttpUrlLoader.Factory(
                AllPointRewardsApplication.instance.httpClient
            )
        )
    }

    override fun applyOptions(
        context: Context,
        builder: GlideBuilder,
    ) {
        super.applyOptions(context, builder)
        // This is only the default for Drawable loads, and a request that sets its own transition
        // overrides it.
        builder.setDefaultTransitionOptions(
            Drawable::class.java,
            crossFadeOptions()
        )
    }
}
