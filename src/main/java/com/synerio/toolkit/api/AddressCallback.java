/*
 * Receives a looked-up address split into five parts, or a failure signal.
 */
package com.synerio.toolkit.api;

public interface AddressCallback {

    void onSuccess(String country, String state, String postCode, String county, String city);

    void onFailure();
}
