/*
 * Getter-only holder with no setters or constructor; the fields keep their snake_case names
 * because they are filled by name from the response.
 */
package com.synerio.toolkit.requests.models;

/**
 * The answer of the secure token service to a refresh token: a new ID token for the same user.
 */
@SuppressWarnings("unused")
public class RefreshTokenResponseModel {

    private String id_token;
    private String refresh_token;
    private String user_id;

    public String getIdToken() {

        return id_token;
    }

    public String getRefreshToken() {

        return refresh_token;
    }

    public String getUserId() {

        return user_id;
    }
}
