/*
 * Holds a reply's kind and email strings, with no getters or logic.
 */
package com.synerio.toolkit.requests.models;

@SuppressWarnings("ALL")
public class GetOobConfirmationCodeResponseModel {

    private String kind;
    private String email;
}
