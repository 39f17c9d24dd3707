// Stand-in for the places-compat class (not served here): only the member SettingsFragment calls.
// Nothing in the app starts the places-compat picker, so there is no place to read back.
package com.google.android.libraries.places.compat.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.compat.Place;

public class PlaceAutocomplete {
    /**
     * Always null, whatever the intent; the real getPlace reads the chosen Place from it.
     */
    public static Place getPlace(Context context, Intent intent) {
        return null;
    }
}
