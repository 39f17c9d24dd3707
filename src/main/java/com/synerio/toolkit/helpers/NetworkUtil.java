/*
 * Static network helpers: a connectivity check, and the exception used when that check fails.
 */
package com.synerio.toolkit.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline, as does having no active network or one
        // that is not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Thrown by NetworkConnectivityInterceptor when there is no connection. An IOException, so
     * the call fails through the callback's onFailure.
     */
    public static class NoConnectivityException extends IOException {
        public NoConnectivityException() {
            super("No connectivity");
        }
    }
}
