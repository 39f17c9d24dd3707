/*
 * Turns one integer setting into a flag: 1 or more gives true; zero, negative or unset (default 0)
 * gives false.
 */
package com.synerio.toolkit.requests.models;

@SuppressWarnings({"unused"})
public class GetSettingsResponseModel {

    private int force_enable_signup_button;

    public boolean force_enable_signup_button() {
        return force_enable_signup_button > 0;
    }
}
