package com.synerio.toolkit.requests.models;

public class GetAccountInfoRequestModel {

    private String idToken;

    public GetAccountInfoRequestModel(String idToken) {

        // Stores a single token string, set once here and never exposed by a getter.
        this.idToken = idToken;
    }
}
