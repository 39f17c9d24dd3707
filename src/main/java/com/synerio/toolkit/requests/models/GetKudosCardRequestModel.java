/*
 * Carries four strings, recipient, message text, sender and date, set once by the constructor in
 * that argument order; there are no getters.
 */
package com.synerio.toolkit.requests.models;

@SuppressWarnings({"unused", "SameParameterValue"})
public class GetKudosCardRequestModel {

    private String to;
    private String text;
    private String from;
    private String date;

    public GetKudosCardRequestModel(String to, String text, String from, String date) {

        this.to = to;
        this.text = text;
        this.from = from;
        this.date = date;
    }
}
