/*
 * Reports whether a confirmation code request succeeded, with no further data.
 */
package com.synerio.toolkit.api;

public interface OobCodeCallback {

    void onSuccess();

    void onFailure();
}
