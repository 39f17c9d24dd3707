/*
 * Firestore model of a PAX break with a base title and body, an optional Spanish copy in es and a
 * hidden flag. getTitle, getBody and their setters use es only when the language is ES and es
 * exists, and the base fields otherwise. The Base accessors map the base fields to the title and
 * body document fields. filterBreaks leaves out breaks flagged hidden unless asked to show them.
 */
package com.synerio.toolkit.models;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.synerio.toolkit.AppLanguage;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class PaxBreakModel {

    /**
     * Not a document field. Nothing here sets it, so it stays null until it is assigned from
     * outside.
     */
    @Exclude
    public String documentId;

    private String author_id;
    private String title;
    private String body;
    private boolean hidden;
    private PaxBreakModel_locale es;

    public PaxBreakModel() {
    }

    /**
     * Returns a new list in the original order. With showHiddenBreaks false, each break whose
     * hidden is true is left out, so breaks hidden, shown, hidden give one.
     */
    public static List<PaxBreakModel> filterBreaks(List<PaxBreakModel> originalList, boolean showHiddenBreaks) {
        List<PaxBreakModel> filteredList = new ArrayList<>();

        for (PaxBreakModel pBreak : originalList) {
            if (!showHiddenBreaks && pBreak.getHidden()) continue;
            filteredList.add(pBreak);
        }

        return filteredList;
    }

    @PropertyName("author_id")
    public String getAuthorId() {
        return author_id;
    }

    public String getBody(AppLanguage language) {
        return language == AppLanguage.ES && es != null ? es.getBody() : body;
    }

    @PropertyName("body")
    public String getBodyBase() {
        return body;
    }

    @PropertyName("es")
    public PaxBreakModel_locale getEs() {
        return es;
    }

    public boolean getHidden() {
        return hidden;
    }

    /**
     * For ES with es set, es's title is returned even if it is null; the base title is not used as
     * a fallback.
     */
    public String getTitle(AppLanguage language) {
        return language == AppLanguage.ES && es != null ? es.getTitle() : title;
    }

    @PropertyName("title")
    public String getTitleBase() {
        return title;
    }

    /**
     * Writes the text the getter reads: the es copy for ES when it exists, otherwise the base body.
     */
    public void setBody(String body, AppLanguage language) {
        if (language == AppLanguage.ES && es != null) es.setBody(body);
        else this.body = body;
    }

    @PropertyName("body")
    public void setBodyBase(String body) {
        this.body = body;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Same rule as setBody: the es title for ES when it exists, otherwise the base title.
     */
    public void setTitle(String title, AppLanguage language) {
        if (language == AppLanguage.ES && es != null) es.setTitle(title);
        else this.title = title;
    }

    @PropertyName("title")
    public void setTitleBase(String title) {
        this.title = title;
    }

    public PaxBreakModel(String authorId, String title, String body, boolean hidden, AppLanguage language) {
        this.author_id = authorId;
        this.title = title;
        this.body = body;
        this.hidden = hidden;
        // For ES, es is built from the same title and body, so both hold the same text at first.
        // Later setters called with ES change only es.
        if (language == AppLanguage.ES) es = new PaxBreakModel_locale(title, body);
    }

    public PaxBreakModel(String authorId, String title, String body, boolean hidden, PaxBreakModel_locale es) {
        this.author_id = authorId;
        this.title = title;
        this.body = body;
        this.hidden = hidden;
        this.es = es;
    }

    /**
     * The no-argument constructor and the setters let Firestore read and write this nested map.
     */
    public static class PaxBreakModel_locale {
        private String title;
        private String body;

        public PaxBreakModel_locale() {
        }

        public String getBody() {
            return body;
        }

        public String getTitle() {
            return title;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public PaxBreakModel_locale(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
