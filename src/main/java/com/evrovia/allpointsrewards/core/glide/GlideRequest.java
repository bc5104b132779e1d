package com.evrovia.allpointsrewards.core.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.g_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.m_2;
import com.bumptech.glide.load.q.d.l_2;

/**
 * Request builder whose chained calls return this type.
 */
public class GlideRequest<TranscodeType> extends j_2<TranscodeType> implements Cloneable {

    GlideRequest(com.bumptech.glide.c glide, k_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * copy() goes through the parent's c() and narrows the result, so the copy keeps the
     * GlideRequest type.
     */
    public GlideRequest<TranscodeType> copy() {
        return (GlideRequest<TranscodeType>) super.c();
    }


    /**
     * The overrides below change nothing in behaviour; they only narrow the return type so a chain
     * started on GlideRequest stays a GlideRequest.
     */
    @Override
    public GlideRequest<TranscodeType> Q() {
        return (GlideRequest<TranscodeType>) super.Q();
    }

    @Override
    public GlideRequest<TranscodeType> R() {
        return (GlideRequest<TranscodeType>) super.R();
    }

    @Override
    public GlideRequest<TranscodeType> S() {
        return (GlideRequest<TranscodeType>) super.S();
    }

    @Override
    public GlideRequest<TranscodeType> b(boolean memoryCache) {
        return (GlideRequest<TranscodeType>) super.b(memoryCache);
    }


    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }


    @Override
    public GlideRequest<TranscodeType> a(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.load.o.j_2 strategy) {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> a(g_2 priority) {
        return (GlideRequest<TranscodeType>) super.a(priority);
    }

    @Override
    public GlideRequest<TranscodeType> a(boolean onlyRetrieveFromCache) {
        return (GlideRequest<TranscodeType>) super.a(onlyRetrieveFromCache);
    }

    @Override
    public GlideRequest<TranscodeType> a(int width, int height) {
        return (GlideRequest<TranscodeType>) super.a(width, height);
    }

    /**
     * The listener and model setters return this after calling super instead of casting the
     * parent's result, so the same builder instance is always handed back.
     */
    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.r.g_2<TranscodeType> requestListener) {
        super.a(requestListener);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(Object model) {
        super.a(model);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(String model) {
        super.a(model);
        return this;
    }

    /**
     * Unlike the String and Object overloads, the Integer model returns the parent's result cast,
     * which relies on the parent returning a GlideRequest.
     */
    @Override
    public GlideRequest<TranscodeType> a(Integer model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }


    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.load.g_2 signature) {
        return (GlideRequest<TranscodeType>) super.a(signature);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> a(h_2<Y> option, Y value) {
        return (GlideRequest<TranscodeType>) super.a(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> a(Class<?> decodeClass) {
        return (GlideRequest<TranscodeType>) super.a(decodeClass);
    }

    @Override
    public GlideRequest<TranscodeType> a(l_2 strategy) {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> a(m_2<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.a(transformation);
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.r.a<?> other) {
        return (GlideRequest<TranscodeType>) super.a(other);
    }

}
