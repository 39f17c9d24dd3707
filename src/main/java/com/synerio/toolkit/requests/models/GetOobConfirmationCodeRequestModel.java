/*
 * Builds a request whose type is always PASSWORD_RESET; only the email varies.
 */
package com.synerio.toolkit.requests.models;

@SuppressWarnings("ALL")
public class GetOobConfirmationCodeRequestModel {

    private String requestType = "PASSWORD_RESET";
    private String email;

    public GetOobConfirmationCodeRequestModel(String email) {
        this.email = email;
    }
}
