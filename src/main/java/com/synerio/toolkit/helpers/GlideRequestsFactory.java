package com.synerio.toolkit.helpers;

import android.content.Context;

import androidx.fragment.app.d_2;

import com.bumptech.glide.c_2;

public final class GlideRequestsFactory {
    /**
     * The casts assume c_2 returns an AppGlideRequests; any other type throws ClassCastException.
     */
    public static AppGlideRequests getRequestsForContext(Context context) {
        return (AppGlideRequests) c_2.t(context);
    }

    public static AppGlideRequests getRequestsForFragment(d_2 fragment) {
        return (AppGlideRequests) c_2.u(fragment);
    }
}
