/*
 * Receives the address predictions for typed text, or a failure signal.
 */
package com.synerio.toolkit.api;

import com.synerio.toolkit.models.PlaceAutocompleteModel;

import java.util.List;

public interface AutocompleteCallback {

    void onSuccess(List<PlaceAutocompleteModel> list);

    void onFailure();
}
