package com.synerio.toolkit.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.n.m_2;

import java.io.File;

public class AppGlideRequests extends com.bumptech.glide.j_2 {
    public AppGlideRequests(c_2 glide,
                            com.bumptech.glide.n.h_2 lifecycle,
                            m_2 treeNode,
                            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void x(com.bumptech.glide.q.f_2 options) {
        if (options instanceof AppRequestOptions) {
            super.x(options);
        } else {
            super.x(new AppRequestOptions().a(options));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> l(
            Class<ResourceType> resourceType) {
        // Returns the app's own builder type. The casts in m(), n() and loadFile depend on super
        // building through this method.
        return new AppRequestBuilder<>(c, this, resourceType, d);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<Bitmap> m() {
        return (AppRequestBuilder<Bitmap>) super.m();
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppRequestBuilder<Drawable> n() {
        return (AppRequestBuilder<Drawable>) super.n();
    }

    public AppRequestBuilder<Drawable> loadFile(File file) {
        return (AppRequestBuilder<Drawable>) super.s(file);
    }
}
