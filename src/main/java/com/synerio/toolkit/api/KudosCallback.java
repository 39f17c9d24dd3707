package com.synerio.toolkit.api;

import j.g0;

/**
 * onNoConnectivity replaces onFailure when a NoConnectivityException ends the call.
 */
public interface KudosCallback {

    void onSuccess(g0 body);

    void onFailure();

    void onNoConnectivity();
}
