package com.synerio.toolkit.requests.models;

@SuppressWarnings("unused")
public class SignInUpResponseModel {

    /**
     * Only displayName, idToken, localId and refreshToken have getters; the other fields are not
     * exposed.
     */
    private String kind;
    private String idToken;
    private String email;
    private String displayName;
    private String localId;
    private String refreshToken;
    private boolean registered;
    private int expiresIn;

    public String getDisplayName() {

        return displayName;
    }

    public String getIdToken() {

        return idToken;
    }

    public String getLocalId() {

        return localId;
    }

    public String getRefreshToken() {

        return refreshToken;
    }
}
