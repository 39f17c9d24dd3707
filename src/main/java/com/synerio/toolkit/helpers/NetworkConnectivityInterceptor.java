package com.synerio.toolkit.helpers;

import android.content.Context;

import java.io.IOException;

import j.f0;
import j.x;

public class NetworkConnectivityInterceptor implements x {

    private final Context appContext;

    public NetworkConnectivityInterceptor(Context context) {
        // Keeps only the application context, so an Activity passed in is not held for the
        // interceptor's lifetime.
        appContext = context.getApplicationContext();
    }

    @Override
    public f0 intercept(x.a chain) throws IOException {
        // Fails before the request proceeds along the chain.
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            throw new NetworkUtil.NoConnectivityException();
        }

        return chain.f(chain.e().i().b());
    }
}
