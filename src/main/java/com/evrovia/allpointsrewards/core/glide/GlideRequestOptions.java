/*
 * Subclasses Glide's RequestOptions so that each option call returns GlideRequestOptions, letting
 * a chain of settings build up on the narrower type before it is applied to a request. Each
 * override calls the parent and casts its result. The cast holds while the parent returns this
 * object or a clone of it. GlideRequests converts any plain RequestOptions passed to its
 * setRequestOptions into this type by applying them onto a new instance, so options stored by that
 * manager are always of this type.
 */
package com.evrovia.allpointsrewards.core.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls return this type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * lock() is the one override here that calls super and then returns this itself, so the chain
     * keeps this instance rather than taking the parent's return value.
     */
    @Override
    public GlideRequestOptions lock() {
        super.lock();
        return (GlideRequestOptions) this;
    }

    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean memoryCache) {
        // Passing true skips the in-memory cache for this load; disk caching is set separately
        // through diskCacheStrategy.
        return (GlideRequestOptions) super.skipMemoryCache(memoryCache);
    }


    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * Turns off the transition animation when the image is shown.
     */
    @Override
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // When true, a load that misses the caches fails instead of fetching from the source.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public GlideRequestOptions signature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    /**
     * Sets one typed option, and value must match the option's type parameter Y.
     */
    @Override
    public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public GlideRequestOptions decode(Class<?> decodeClass) {
        return (GlideRequestOptions) super.decode(decodeClass);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Copies the settings of other onto these options; GlideRequests relies on this to convert
     * plain RequestOptions.
     */
    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> other) {
        return (GlideRequestOptions) super.apply(other);
    }
}
