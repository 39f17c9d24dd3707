/*
 * Fails each OkHttp call early with NoConnectivityException when NetworkUtil reports no network;
 * otherwise it passes the request on.
 */
package com.synerio.toolkit.helpers;

import android.content.Context;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;

public class NetworkConnectivityInterceptor implements Interceptor {

    private final Context appContext;

    public NetworkConnectivityInterceptor(Context context) {
        // Keeps the application context, so the interceptor holds no Activity.
        appContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            throw new NetworkUtil.NoConnectivityException();
        }

        return chain.proceed(chain.request().newBuilder().build());
    }
}
