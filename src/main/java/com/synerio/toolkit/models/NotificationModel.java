/*
 * Firestore model of a notification with a heading, text, link URL and time. It exposes getters
 * only, and author_id has none.
 */
package com.synerio.toolkit.models;

import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.Date;

@IgnoreExtraProperties
public class NotificationModel {

    private String author_id;
    private String contenttext;
    private Date datetime;
    private String heading;
    private String url;

    public NotificationModel() {
    }

    public String getContenttext() {
        return contenttext;
    }
    public Date getDatetime() {
        return datetime;
    }
    public String getHeading() {
        return heading;
    }
    public String getUrl() {
        return url;
    }

    /**
     * author_id is not a parameter and stays null.
     */
    public NotificationModel(String heading, String contenttext, String url, Date datetime) {
        this.heading = heading;
        this.contenttext = contenttext;
        this.url = url;
        this.datetime = datetime;
    }
}
