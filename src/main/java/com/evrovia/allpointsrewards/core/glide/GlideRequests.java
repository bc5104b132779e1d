package com.evrovia.allpointsrewards.core.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out {@link GlideRequest} builders.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Builds the subclass directly instead of calling super, so every typed request from this
        // manager is a GlideRequest and the casts in asDrawable(), asBitmap() and the load helpers hold.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    // Options of any other type are first copied into a GlideRequestOptions.
    @Override
    protected void setRequestOptions(RequestOptions overrideOptions) {
        // Stored options must be GlideRequestOptions so later chained calls on them keep that
        // type.
        if (overrideOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(overrideOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(overrideOptions));
        }
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * Delegates to the parent's String overload and narrows the result to a Drawable request.
     */
    public GlideRequest<Drawable> loadFromString(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    public GlideRequest<Drawable> loadFromInteger(Integer integer) {
        return (GlideRequest<Drawable>) super.load(integer);
    }
}
