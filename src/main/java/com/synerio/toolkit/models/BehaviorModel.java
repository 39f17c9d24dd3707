/*
 * Firestore model of a behavior: a text, a type compared against TYPE_PAX or TYPE_SPLEEM, and an
 * optional Spanish text in es. getText picks the es text only for ES when es exists, and the base
 * text otherwise. filterBehaviors selects the behaviors of one type.
 */
package com.synerio.toolkit.models;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.synerio.toolkit.AppLanguage;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class BehaviorModel {

    public static final String TYPE_PAX = "PAX";
    public static final String TYPE_SPLEEM = "Spleem";

    @Exclude
    public String documentId;

    private String author_id;
    private String text;
    private String type;
    private BehaviorModel_locale es;

    public BehaviorModel() {
    }

    /**
     * Matching ignores case, so a filterType of pax selects PAX behaviors. Each behavior's type
     * must be non-null, since equalsIgnoreCase is called on it. A null filterType matches nothing.
     */
    public static List<BehaviorModel> filterBehaviors(List<BehaviorModel> originalList, String filterType) {
        List<BehaviorModel> filteredList = new ArrayList<>();

        for (BehaviorModel behavior : originalList) {
            if (behavior.type.equalsIgnoreCase(filterType)) {
                filteredList.add(behavior);
            }
        }

        return filteredList;
    }

    @PropertyName("author_id")
    public String getAuthorId() {
        return author_id;
    }

    @PropertyName("es")
    public BehaviorModel_locale getEs() {
        return es;
    }

    public String getText(AppLanguage language) {
        return language == AppLanguage.ES && es != null ? es.getText() : text;
    }

    @PropertyName("text")
    public String getTextBase() {
        return text;
    }

    public String getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BehaviorModel(String authorId, String text, String type, AppLanguage language) {
        this.author_id = authorId;
        this.text = text;
        this.type = type;
        // For ES, the text is stored both as the base text and in es.
        if (language == AppLanguage.ES) this.es = new BehaviorModel_locale(text);
    }

    public BehaviorModel(String authorId, String text, String type, BehaviorModel_locale es) {
        this.author_id = authorId;
        this.text = text;
        this.type = type;
        this.es = es;
    }

    /**
     * Has no setter, so code here sets the text only through the one-argument constructor.
     */
    public static class BehaviorModel_locale {
        private String text;

        public BehaviorModel_locale() {
        }

        public String getText() {
            return text;
        }

        public BehaviorModel_locale(String text) {
            this.text = text;
        }
    }
}
