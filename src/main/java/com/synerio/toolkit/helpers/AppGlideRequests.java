/*
 * Supplies a Glide request manager whose builders and options are the app's own subclasses, so
 * chained load calls keep the AppRequestBuilder and AppRequestOptions types. Every builder is
 * created in as(), and asBitmap, asDrawable and loadFile narrow what super returns through it.
 */
package com.synerio.toolkit.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

public class AppGlideRequests extends com.bumptech.glide.RequestManager {
    public AppGlideRequests(Glide glide,
                            com.bumptech.glide.manager.Lifecycle lifecycle,
                            RequestManagerTreeNode treeNode,
                            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        // A plain RequestOptions is copied into a fresh AppRequestOptions via apply, so the stored
        // options have the app type. An AppRequestOptions is passed on as it is, with no copy.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceType) {
        // Returns the app's own builder type. The casts in asBitmap(), asDrawable() and loadFile
        // depend on super building through this method.
        return new AppRequestBuilder<>(glide, this, resourceType, context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Not an override. It is a separately named entry that narrows super.load(File) to a Drawable
     * builder.
     */
    public AppRequestBuilder<Drawable> loadFile(File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }
}
