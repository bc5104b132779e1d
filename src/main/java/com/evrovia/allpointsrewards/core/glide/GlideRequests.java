package com.evrovia.allpointsrewards.core.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.k_2;
import com.bumptech.glide.o.h_2;
import com.bumptech.glide.o.m_2;

/**
 * Request manager that hands out {@link GlideRequest} builders.
 */
public class GlideRequests extends k_2 {

    public GlideRequests(com.bumptech.glide.c glide, h_2 lifecycle, m_2 requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public GlideRequest<Drawable> b() {
        return (GlideRequest<Drawable>) super.b();
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> a(Class<ResourceType> resourceClass) {
        // Builds the subclass directly instead of calling super, so every typed request from this
        // manager is a GlideRequest and the casts in b(), a() and the load helpers hold.
        return new GlideRequest<>(f, this, resourceClass, g);
    }

    // Options of any other type are first copied into a GlideRequestOptions.
    @Override
    protected void a(com.bumptech.glide.r.h_2 overrideOptions) {
        // Stored options must be GlideRequestOptions so later chained calls on them keep that
        // type.
        if (overrideOptions instanceof GlideRequestOptions) {
            super.a(overrideOptions);
        } else {
            super.a(new GlideRequestOptions().a(overrideOptions));
        }
    }

    @Override
    public GlideRequest<Bitmap> a() {
        return (GlideRequest<Bitmap>) super.a();
    }

    /**
     * Delegates to the parent's String overload and narrows the result to a Drawable request.
     */
    public GlideRequest<Drawable> loadFromString(String string) {
        return (GlideRequest<Drawable>) super.a(string);
    }

    public GlideRequest<Drawable> loadFromInteger(Integer integer) {
        return (GlideRequest<Drawable>) super.a(integer);
    }
}
