package com.evrovia.allpointsrewards.core.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.m_2;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.load.q.d.l_2;
import com.bumptech.glide.r.h_2;

/**
 * Request options whose chained calls return this type.
 */
public final class GlideRequestOptions extends h_2 implements Cloneable {

    /**
     * P() is the one override here that calls super and then returns this itself, so the chain
     * keeps this instance rather than taking the parent's return value.
     */
    @Override
    public GlideRequestOptions P() {
        super.P();
        // The cast never fails, because this is always a GlideRequestOptions.
        return (GlideRequestOptions) this;
    }

    @Override
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @Override
    public GlideRequestOptions R() {
        return (GlideRequestOptions) super.R();
    }

    @Override
    public GlideRequestOptions S() {
        return (GlideRequestOptions) super.S();
    }

    @Override
    public GlideRequestOptions b(boolean memoryCache) {
        return (GlideRequestOptions) super.b(memoryCache);
    }


    /**
     * Each override narrows the return type so chained calls stay typed as GlideRequestOptions
     * without casts at the call site.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions a(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions a(j_2 strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @Override
    public GlideRequestOptions a(g_2 priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @Override
    public GlideRequestOptions a(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.a(onlyRetrieveFromCache);
    }

    @Override
    public GlideRequestOptions a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.load.g_2 signature) {
        return (GlideRequestOptions) super.a(signature);
    }

    @Override
    public <Y> GlideRequestOptions a(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @Override
    public GlideRequestOptions a(Class<?> decodeClass) {
        return (GlideRequestOptions) super.a(decodeClass);
    }

    @Override
    public GlideRequestOptions a(l_2 strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @Override
    public GlideRequestOptions a(m_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    /**
     * Copies the settings of another options object into this one; GlideRequests relies on this to
     * convert foreign option types.
     */
    @Override
    public GlideRequestOptions a(com.bumptech.glide.r.a<?> other) {
        return (GlideRequestOptions) super.a(other);
    }
}
