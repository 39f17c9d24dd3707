package com.synerio.toolkit.api;

/**
 * Used by signUp, signIn and refreshToken; refreshToken is kept to get later ID tokens without the
 * password.
 */
public interface SignInCallback {

    void onSuccess(String uid, String token, String refreshToken);

    void onFailure();
}
