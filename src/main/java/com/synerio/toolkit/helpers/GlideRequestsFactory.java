package com.synerio.toolkit.helpers;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideRequestsFactory {
    /**
     * The casts assume Glide returns an AppGlideRequests; any other type throws ClassCastException.
     */
    public static AppGlideRequests getRequestsForContext(Context context) {
        return (AppGlideRequests) Glide.with(context);
    }

    public static AppGlideRequests getRequestsForActivity(FragmentActivity activity) {
        return (AppGlideRequests) Glide.with(activity);
    }
}
