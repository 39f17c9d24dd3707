/*
 * Pairs an email and password with a returnSecureToken flag that the constructor always sets to
 * true.
 */
package com.synerio.toolkit.requests.models;

@SuppressWarnings({"SameParameterValue", "unused"})
public class SignInUpRequestModel {

    private String email;
    private String password;
    private boolean returnSecureToken;

    public SignInUpRequestModel(String email, String password) {

        this.email = email;
        this.password = password;
        returnSecureToken = true;
    }
}
