/*
 * Receives a raw response body, a general failure, or a missing-connection failure.
 */
package com.synerio.toolkit.api;

import okhttp3.ResponseBody;

public interface KudosCallback {

    void onSuccess(ResponseBody body);

    void onFailure();

    void onNoConnectivity();
}
