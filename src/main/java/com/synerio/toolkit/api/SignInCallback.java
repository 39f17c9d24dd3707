package com.synerio.toolkit.api;

/**
 * Used by signUp and signIn; fullName comes from the display name.
 */
public interface SignInCallback {

    void onSuccess(String uid, String token, String fullName);

    void onFailure();
}
