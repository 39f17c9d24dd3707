/*
 * Receives parsed settings from the server, or a failure signal.
 */
package com.synerio.toolkit.api;

import com.synerio.toolkit.requests.models.GetSettingsResponseModel;

public interface SettingsCallback {

    void onSuccess(GetSettingsResponseModel response);

    void onFailure();
}
