// Stand-in for the places-compat interface (not served here): only the members SettingsFragment calls.
package com.google.android.libraries.places.compat;

public interface Place {
    String getId();

    CharSequence getName();
}
